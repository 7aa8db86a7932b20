package tv.mirada.iris.android.androidinterface.util

/**
 * Reads values that an older version of the app stored encrypted.
 */
interface LegacyDataDecrypter {

    /**
     * The plain value, or null when it cannot be read. Null and empty input come back unchanged.
     */
    fun decrypt(encryptedString: String?): String?
}
