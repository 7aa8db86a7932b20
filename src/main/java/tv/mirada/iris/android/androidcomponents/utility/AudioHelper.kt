package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context
import java.util.Locale

/**
 * The audio tracks that a player offers, for a language popup.
 */
object AudioHelper {

    /**
     * Each track's code mapped to its language's name (the code itself when it names no
     * language), in the tracks' order; empty without tracks.
     */
    @JvmStatic
    fun getAvailableAudioTracks(context: Context?, tracks: List<String>?): Map<String, String> {
        val options = LinkedHashMap<String, String>()
        tracks?.forEach { options[it] = languageName(it) }
        return options
    }

    internal fun languageName(code: String): String =
        Locale(code).getDisplayLanguage(Locale.getDefault()).takeIf { it.isNotBlank() && it != code } ?: code
}
