package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import org.apache.commons.lang3.time.StopWatch
import tv.mirada.iris.android.player.model.StreamingPlayerAsset
import unnamed.ByteSource

/**
 * Gathers the operational figures of a playback (rebuffering count and time, retries) over the
 * player's internals, which [playerInterface] gives access to.
 */
class PlayerOperationalHelper(val playerInterface: PlayerInterface) {

    interface PlayerInterface {
        fun onReset()

        fun getStreamingAsset(): StreamingPlayerAsset?

        val allocatedBytes: Long

        val bandwidthEstimate: Long

        val audioRendererIndex: Int

        val videoRendererIndex: Int

        fun getBufferedPosition(): Long

        fun getPlayer(): SimpleExoPlayer?

        fun getPosition(): Long

        fun getTrackSelector(): DefaultTrackSelector?

        /** The player's load control; none unless the implementation gives it. */
        fun getLoadControl(): LoadControl? = null

        /** Bitrate of the video format playing, in bits per second; 0 when unknown. */
        fun getCurrentBitrate(): Int = getPlayer()?.videoFormat?.bitrate?.takeIf { it != Format.NO_VALUE } ?: 0
    }

    /**
     * Counts the stalls (entries into rebuffering) of the current playback.
     */
    inner class StallMonitor {
        fun getStallCount(): Int = count

        fun reset() {
            count = 0
            stopWatch.reset()
            playerInterface.onReset()
        }
    }

    var byteSource: ByteSource? = null

    var retryCount = 0

    /** Time spent rebuffering after the initial load. */
    val stopWatch = StopWatch()

    /** Number of times the playback went into rebuffering. */
    var count = 0

    val stallMonitor = StallMonitor()
}
