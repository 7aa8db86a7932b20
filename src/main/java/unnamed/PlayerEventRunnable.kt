package unnamed

import tv.mirada.iris.android.androidcomponents.player.PlayerUIFragment
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A player state change shown on a fragment, chosen by [index]:
 * 2, the play/pause button of a PlayerUIFragment gets the icon [value].
 */
class PlayerEventRunnable(private val value: Int, private val index: Int, private val target: Any?) : Runnable {

    override fun run() {
        when (index) {
            2 -> (target as PlayerUIFragment).findViewByIdSafe<android.view.View>(R.id.media_player_play_pause_button)
                ?.setBackgroundResource(value)
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
