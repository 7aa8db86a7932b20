/*
 * Secure storage that does nothing: store and delete are ignored and retrieve always returns null.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.util.SecureDataStorage

class DummySecureDataStorage: SecureDataStorage {
    override fun delete(key: String) = Unit
    override fun store(value: String?, key: String) = Unit
    override fun retrieve(key: String): String? = null
}
