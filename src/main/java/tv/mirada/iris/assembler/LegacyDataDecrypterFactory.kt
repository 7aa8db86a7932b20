package tv.mirada.iris.assembler

import tv.mirada.iris.android.androidinterface.util.LegacyDataDecrypter

/**
 * The decrypter of values that an older version of the app stored, whose key [keyReader] reads
 * from the preferences. No older version's data exists here (its decrypter, LegacyDataDecrypterImpl,
 * joins the build with its issue), so a stored value cannot be read: it gives null, and null or
 * empty input comes back unchanged, as LegacyDataDecrypter says.
 */
fun createLegacyDataDecrypter(keyReader: (String) -> Any?): LegacyDataDecrypter = object : LegacyDataDecrypter {
    override fun decrypt(encryptedString: String?): String? =
        if (encryptedString.isNullOrEmpty()) encryptedString else null
}
