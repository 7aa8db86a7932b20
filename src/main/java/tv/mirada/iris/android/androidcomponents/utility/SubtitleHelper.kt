package tv.mirada.iris.android.androidcomponents.utility

import android.content.Context
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The subtitle tracks that a player offers, for a language popup.
 */
object SubtitleHelper {

    /**
     * "DISABLED" (no subtitles) first, then each track's code mapped to its language's name, in
     * the tracks' order.
     */
    @JvmStatic
    fun getAvailableSubtitleTracks(context: Context, tracks: List<String>?): Map<String, String> {
        val options = LinkedHashMap<String, String>()
        options["DISABLED"] = context.getString(R.string.remote_control_subtitles_off)
        tracks?.forEach { options[it] = AudioHelper.languageName(it) }
        return options
    }
}
