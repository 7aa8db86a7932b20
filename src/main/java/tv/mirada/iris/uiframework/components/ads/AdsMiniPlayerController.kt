/*
 * Adapts a mini player to AdsPlayerController. setup builds the player in the banner's layout and
 * turns its playing and closed events into State changes, passed to the result callback as (old,
 * new) pairs. preload and play share one start path. pause and resume only flip a flag and hide or
 * show the view, so isPlaying can be false while state stays PLAYING. Player calls are skipped
 * until setup has run. release drops the player and callback, and setup calls it first so the
 * controller can be set up again.
 */
package tv.mirada.iris.uiframework.components.ads

import android.view.View
import android.widget.FrameLayout
import tv.mirada.iris.android.androidcomponents.player.MiniPlayerViewHandheldFactory
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.uiframework.view.MiniPlayerView

/**
 * Plays a banner's video in a mini player placed in the banner's layout, muted. A video whose
 * channel shows a blocked event is not played.
 */
class AdsMiniPlayerController(
    private val miniPlayerFactory: MiniPlayerViewHandheldFactory,
    private val parentalController: AdsParentalController
) : AdsPlayerController {

    private var miniPlayer: MiniPlayerView? = null
    private var resultCallback: ((AdsPlayerController.State, AdsPlayerController.State) -> Unit)? = null
    private var state = AdsPlayerController.State.IDLE
    private var paused = false

    override fun setup(
        playerReadyCallback: () -> Unit,
        resultCallback: (AdsPlayerController.State, AdsPlayerController.State) -> Unit,
        layout: FrameLayout,
        usePillarbox: Boolean
    ) {
        // Drops any earlier player and callback; release also resets state to IDLE without telling
        // anyone.
        release()
        // The factory places the player by the layout's id, so a layout with no id gets a
        // generated one.
        if (layout.id == View.NO_ID) {
            layout.id = View.generateViewId()
        }
        this.resultCallback = resultCallback
        miniPlayer = miniPlayerFactory.create(layout.id).apply {
            setOnStateChangedListener { playing ->
                updateState(if (playing) AdsPlayerController.State.PLAYING else AdsPlayerController.State.ENDED)
            }
            // Closing the mini player is reported as ERROR.
            setOnCloseListener { updateState(AdsPlayerController.State.ERROR) }
        }
        playerReadyCallback()
    }

    /**
     * Only real changes are reported: WAITING then PLAYING calls back (WAITING, PLAYING), and a
     * second PLAYING calls nothing.
     */
    private fun updateState(newState: AdsPlayerController.State) {
        val oldState = state
        if (oldState != newState) {
            state = newState
            resultCallback?.invoke(oldState, newState)
        }
    }

    override fun isReady() = miniPlayer != null

    override fun isIdle() = state == AdsPlayerController.State.IDLE || state == AdsPlayerController.State.WAITING

    override fun isPlaying() = state == AdsPlayerController.State.PLAYING && !paused

    /**
     * This is the plain negation of isPlaying, so it is also true in IDLE, WAITING, ENDED and
     * ERROR.
     */
    override fun isPaused() = !isPlaying()

    override fun isSupported(s: String) = true

    override fun canPlay(playable: Playable) = !parentalController.isBlocked(playable.id)

    override fun preload(playable: Playable, position: Long) {
        start(playable, position, true)
    }

    override fun play(playable: Playable, position: Long) {
        start(playable, position, false)
    }

    /**
     * A blocked playable reports ERROR and leaves the player untouched. preload passes paused =
     * true, which is stored and handed to playContent negated. A negative position starts at 0.
     */
    private fun start(playable: Playable, position: Long, paused: Boolean) {
        val player = miniPlayer ?: return
        if (!canPlay(playable)) {
            updateState(AdsPlayerController.State.ERROR)
            return
        }
        this.paused = paused
        updateState(AdsPlayerController.State.WAITING)
        player.playContent(playable, !paused, false, true, position.coerceAtLeast(0))
        player.showPlayer()
    }

    override fun pause() {
        paused = true
        miniPlayer?.hide()
    }

    override fun resume() {
        paused = false
        miniPlayer?.showPlayer()
    }

    override fun stop() {
        miniPlayer?.stop()
        updateState(AdsPlayerController.State.IDLE)
    }

    /**
     * MiniPlayerView.pause takes the mini player away, so it is the release.
     */
    override fun release() {
        miniPlayer?.pause()
        miniPlayer = null
        resultCallback = null
        state = AdsPlayerController.State.IDLE
    }

    /**
     * Returns -1 when setup has not run or the player was released.
     */
    override fun currentPosition(): Long = miniPlayer?.getPosition() ?: -1

    /**
     * Returns first over second, for example (1920, 1080) gives about 1.78, or -1 when there is no
     * player or the second value is 0.
     */
    override fun aspectRatio(): Float =
        miniPlayer?.getDimensions()?.takeIf { it.second > 0 }?.let { it.first.toFloat() / it.second } ?: -1F

    /**
     * Nothing is loaded: the callback gets null at once.
     */
    override fun loadChannelBanner(channel: String, callback: (String?) -> Unit) {
        callback(null)
    }

    override fun onShow() {
        miniPlayer?.showPlayer()
    }

    override fun onHide() {
        miniPlayer?.hide()
    }

    override fun onFocus() {}
}
