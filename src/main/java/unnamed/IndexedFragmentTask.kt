package unnamed

import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIFragment

/**
 * Work on a player fragment chosen by [index]:
 * 0, LivePlayerUIFragment once playback left the live edge: updates the live controls;
 * 1, LivePlayerUIFragment after a seek: updates the live controls;
 * 2, LivePlayerUIFragment once its PlayerHelper finished: a new helper may start;
 * 3, LivePlayerUIFragment with a new event: shows its channel title, dial, logo and live controls;
 * 4, LivePlayerUIFragment preparing playback: resets its controls;
 * 5, LivePlayerUIFragment asked to retry: updates the live controls.
 */
class IndexedFragmentTask(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0, 1, 5 -> (target as LivePlayerUIFragment).updateLiveControls()
            2 -> (target as LivePlayerUIFragment).helperStarted = false
            3 -> (target as LivePlayerUIFragment).apply {
                updateChannelTitle()
                updateChannelDial()
                loadChannelLogo()
                updateLiveControls()
            }
            4 -> (target as LivePlayerUIFragment).resetControls()
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
