package unnamed

import tv.mirada.iris.android.androidcomponents.player.PlayerUIFragment

/**
 * Work on a PlayerUIFragment, chosen by [index]:
 * 0, after a pause: refreshes the play/pause icon;
 * 1, the controls' timeout: hides the controls;
 * 2, after the track selection closed: rebinds the controls and restarts their timeout;
 * 4, after an error: shows the controls so that playback can be retried;
 * 5, refreshes the controls;
 * 6, the progress tick: shows the position and asks again a second later.
 */
class PlayerActionRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0 -> (target as PlayerUIFragment).presenter?.updatePlayPauseIcon()
            1 -> (target as PlayerUIFragment).setControlsVisible(false)
            2 -> (target as PlayerUIFragment).apply {
                bindPlayPauseButton()
                scheduleHideControls()
            }
            4 -> (target as PlayerUIFragment).restoreControlsVisibility()
            5 -> (target as PlayerUIFragment).bindPlayPauseButton()
            6 -> (target as PlayerUIFragment).apply {
                val presenter = presenter ?: return
                seekTo(presenter.position2)
                mainHandler.removeCallbacks(this@PlayerActionRunnable)
                mainHandler.postDelayed(this@PlayerActionRunnable, 1000L)
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
