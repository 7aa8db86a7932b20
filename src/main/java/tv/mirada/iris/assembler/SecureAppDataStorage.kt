// Device stand-in: the Android keystore that protects these values on a device is absent here, so they are kept in memory, for the life of the process.
package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidinterface.util.SecureDataStorage

/**
 * The storage of the app's secret values, such as the user's password. [errorHandler] would hear
 * of the keystore's failures; nothing here can fail, so it is not called.
 */
fun createSecureAppDataStorage(errorHandler: (Throwable) -> Unit): SecureDataStorage = MemorySecureDataStorage()

private class MemorySecureDataStorage : SecureDataStorage {

    private val values = HashMap<String, String?>()

    @Synchronized
    override fun store(value: String?, key: String) {
        values[key] = value
    }

    @Synchronized
    override fun retrieve(key: String): String? = values[key]

    @Synchronized
    override fun delete(key: String) {
        values.remove(key)
    }
}
