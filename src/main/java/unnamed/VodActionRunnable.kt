package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.player.VODPlayerUIFragment
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Work on a VODPlayerUIFragment, chosen by [index]:
 * 0, preparing: shows the controls;
 * 1 to 5, a retry prompt (1, trick plays expired; 2, other VOD; 3, catch-up with trick plays
 * off; 4, other catch-up; 5, a recording): shows the reload button with the controls;
 * 6, the playback expired: stops it and shows the stopped state.
 */
class VodActionRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val fragment = target as VODPlayerUIFragment
        when (index) {
            0 -> fragment.restoreControlsVisibility()
            1, 2, 3, 4, 5 -> {
                fragment.findViewByIdSafe<android.view.View>(R.id.media_player_player_reload_button)?.visibility = View.VISIBLE
                fragment.restoreControlsVisibility()
            }
            6 -> fragment.presenter?.stopPlayback(true)
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
