package tv.mirada.iris.android.androidinterface.util

import loader.ClassInitializer
import tv.mirada.iris.domain.secure.Base64Encoder

/**
 * Gives back the plain form of data that the app keeps obfuscated, using the encryption key, the
 * obfuscated key and the Base64 encoder that it is built with. The work is done in the native
 * library that ClassInitializer prepares; without that library a call to [deobfuscate] throws
 * UnsatisfiedLinkError. Building one calls nothing native.
 */
class DataDeobfuscatorImpl(
    private val encryptionKey: ByteArray,
    private val obfuscatedKey: ByteArray,
    private val base64Encoder: Base64Encoder
) {

    companion object {
        init {
            ClassInitializer.onInitialize(DataDeobfuscatorImpl::class.java)
        }
    }

    /**
     * The plain form of [data].
     */
    external fun deobfuscate(data: String): String
}
