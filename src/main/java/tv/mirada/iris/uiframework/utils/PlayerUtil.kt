package tv.mirada.iris.uiframework.utils

import java.util.Locale
import java.util.MissingResourceException

/**
 * Language codes as the player's tracks and the saved preferences use them.
 */
object PlayerUtil {

    /**
     * The two-letter ISO 639-1 code of a track language given as a two- or three-letter code
     * ("spa" gives "es"); a code that matches no language is returned lower-cased, and null stays
     * null.
     */
    @JvmStatic
    fun toLanguageCode(language: String?): String? {
        val code = language?.trim()?.lowercase(Locale.ROOT) ?: return null
        if (code.length != 3) return code
        return Locale.getISOLanguages().firstOrNull {
            try {
                Locale(it).isO3Language == code
            } catch (e: MissingResourceException) {
                false
            }
        } ?: code
    }
}
