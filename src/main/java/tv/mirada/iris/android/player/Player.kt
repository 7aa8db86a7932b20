package tv.mirada.iris.android.player

import android.view.ViewGroup
import java.util.Date
import kotlin.reflect.KClass
import tv.mirada.iris.android.player.model.PlayerAsset
import tv.mirada.iris.android.player.model.PlayerStatus

/**
 * A media player (ExoPlayer for streaming and offline assets, PlayerProxy in front of it). The
 * state moves IDLE -> REALIZED (asset set) -> READY (init) -> STARTED (start) and back through
 * stop, release and clearAsset.
 */
interface Player {

    enum class State {
        IDLE,
        REALIZING,
        REALIZED,
        READY,
        STARTED,
        ENDED,
        STOPPED,
        RELEASED
    }

    enum class TrackType {
        AUDIO,
        VIDEO,
        SUBTITLE,
        THUMBNAIL
    }

    enum class MediaResizeMode {
        AUTO,
        FIT,
        FILL,
        ORIGINAL,
        ZOOM,
        RESIZE_MODE_PILLARBOX,
        RESIZE_MODE_ZOOM,
        RESIZE_MODE_BOX
    }

    /**
     * One track of the asset. language is an ISO 639-2 code, or empty when unknown. A video
     * track's size and pixel ratio are filled in when its format starts playing.
     */
    data class Track(
        @JvmField val id: String,
        val type: TrackType,
        @JvmField val language: String = "",
        val codec: String = "",
        val codecChannel: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var pixelWidthHeightRatio: Float = 1.0f
    )

    /**
     * What the screen shows: [status] and the [reason] of anything other than OK. [ipAddress] is
     * the address the stream was fetched from, filled by the player.
     */
    data class SignalStatus(
        val status: Status,
        var reason: Reason,
        var errorCode: Int = 0,
        var ipAddress: String? = null
    ) {
        enum class Status {
            IDLE,
            OK,
            NO_VIDEO,
            NO_AUDIO
        }

        enum class Reason {
            UNKNOWN,
            BUFFERING,
            NETWORK,
            DRM,
            CONTENT
        }
    }

    interface Listener {
        fun onStateChanged(oldState: State, newState: State) {}

        fun onSignalStatusChanged(oldStatus: SignalStatus, newStatus: SignalStatus) {}

        fun onTrackSelected(type: TrackType, id: String?) {}

        fun onTracksChanged(tracks: List<Track>) {}

        fun onPlayWhenReadyChanged() {}

        fun onControlsChanged() {}

        fun onPlaybackCompleted() {}

        fun onSeekCompleted() {}

        /** The HDCP level of the DRM changed (it rose from 1 or fell to 1). */
        fun onHdcpLevelChanged() {}
    }

    val controls: List<PlayerControl>

    val asset: PlayerAsset?

    val state: State

    val status: PlayerStatus

    val signalStatus: SignalStatus

    /**
     * Width and height of the video, (0, 0) when unknown.
     */
    val videoSize: Pair<Int, Int>

    val tracks: List<Track>

    val isMuted: Boolean

    val position: Long

    val duration: Long

    val bufferedPosition: Long

    /**
     * Wall-clock time of the live window, null when not live.
     */
    val date: Date?

    fun setAsset(asset: PlayerAsset)

    fun clearAsset()

    fun init()

    fun start()

    fun stop()

    fun release()

    fun seek(position: Long)

    /**
     * 0 pauses, any other value plays.
     */
    fun setPlaying(playing: Float)

    fun getPlaybackRate(): Float

    fun isTrackEnabled(type: TrackType): Boolean

    fun enableTrack(type: TrackType, enabled: Boolean)

    fun selectTrack(type: TrackType, id: String?)

    fun getSelectedTrackId(type: TrackType): String?

    fun <T : PlayerControl> getControl(klass: KClass<*>): T?

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    fun attachView(layout: ViewGroup, params: ViewGroup.LayoutParams)

    fun detachView()

    fun setResizeMode(mode: MediaResizeMode)
}
