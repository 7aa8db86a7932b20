package unnamed

import tv.mirada.iris.android.androidcomponents.player.PlayerUIPresenter

/**
 * Work on a PlayerUIPresenter, chosen by [index]:
 * 0, a second after a pause: refreshes the play/pause icon;
 * 1, a second after playback started: refreshes the picture-in-picture actions;
 * 2, a retry: starts the current playable again.
 */
class PresenterRunnable(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val presenter = target as PlayerUIPresenter
        when (index) {
            0 -> presenter.updatePlayPauseIcon()
            1 -> presenter.contractView.updatePictureInPicture()
            2 -> presenter.playable?.let { presenter.startPlayable(it) }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
