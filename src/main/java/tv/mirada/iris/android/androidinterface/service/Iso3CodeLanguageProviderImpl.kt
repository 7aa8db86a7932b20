/*
 * Keeps one language code in upper and lower case, using English case rules so the device locale
 * cannot change the letters.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Locale

class Iso3CodeLanguageProviderImpl(
    iso3CodeLanguage: String
) : Iso3CodeLanguageProvider {
    override val upperCase = iso3CodeLanguage.uppercase(Locale.ENGLISH)
    val lowerCase = iso3CodeLanguage.lowercase(Locale.ENGLISH)
}
