package tv.mirada.iris.android.androidinterface.service

import java.util.Locale

/**
 * The app's language as an ISO 639-2 code, in the forms the platform's requests take.
 */
interface Iso3CodeLanguageProvider {

    /** The code in upper case, e.g. "SPA". */
    val upperCase: String

    /** The code in lower case, e.g. "spa". */
    fun getIso3Code(): String = upperCase.lowercase(Locale.ENGLISH)

    /** The language parameter of the channel requests: the lower-case code. */
    fun getLanguage(): String = getIso3Code()
}
