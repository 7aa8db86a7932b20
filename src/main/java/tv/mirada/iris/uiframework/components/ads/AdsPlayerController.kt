package tv.mirada.iris.uiframework.components.ads

import android.widget.FrameLayout
import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * Plays the video of an ad banner inside the banner's own layout. setup hands over the layout and
 * the callbacks; the result callback is told each change of [State] (old, new).
 */
interface AdsPlayerController {

    enum class State {
        IDLE,
        WAITING,
        PLAYING,
        BUFFERING,
        ENDED,
        ERROR
    }

    fun setup(playerReadyCallback: () -> Unit, resultCallback: (State, State) -> Unit, layout: FrameLayout, usePillarbox: Boolean)

    fun isReady(): Boolean

    fun isIdle(): Boolean

    fun isPlaying(): Boolean

    fun isPaused(): Boolean

    fun isSupported(s: String): Boolean

    fun canPlay(playable: Playable): Boolean

    /** Loads the playable and leaves it paused at [position]. */
    fun preload(playable: Playable, position: Long)

    fun play(playable: Playable, position: Long)

    fun pause()

    fun resume()

    fun stop()

    fun release()

    /** The playback position, -1 when nothing plays. */
    fun currentPosition(): Long

    /** Width over height of the video, -1 when unknown. */
    fun aspectRatio(): Float

    fun loadChannelBanner(channel: String, callback: (String?) -> Unit)

    fun onShow()

    fun onHide()

    fun onFocus()
}
