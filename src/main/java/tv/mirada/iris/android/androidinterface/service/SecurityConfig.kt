package tv.mirada.iris.android.androidinterface.service

import java.security.KeyStore

/** Where the key store comes from that the clients trust a set-top box's own certificate with. */
class SecurityConfig(var keyStoreProvider: KeyStoreProvider = KeyStoreProvider {
    KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
})

fun interface KeyStoreProvider {
    fun loadKeyStore(): KeyStore
}
