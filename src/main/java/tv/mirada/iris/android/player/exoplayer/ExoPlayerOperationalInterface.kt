/*
 * Adapts an ExoPlayer wrapper to the operational helper's player interface, reading each value
 * from the wrapper on every call rather than caching it. When the load control, bandwidth meter or
 * inner player is absent, it falls back to 0 bytes, 0 bitrate or renderer index 0.
 */
package tv.mirada.iris.android.player.exoplayer

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import tv.mirada.iris.android.player.model.StreamingPlayerAsset

/**
 * Gives the [PlayerOperationalHelper] access to the internal objects of the [ExoPlayer].
 */
class ExoPlayerOperationalInterface(private val exoPlayer: ExoPlayer) : PlayerOperationalHelper.PlayerInterface {

    override fun onReset() {
    }

    override fun getStreamingAsset(): StreamingPlayerAsset? {
        val asset = exoPlayer.asset
        return if (asset is StreamingPlayerAsset) {
            asset
        } else {
            null
        }
    }

    override val allocatedBytes: Long
        get() {
            // A null at any step of the load control, allocator or byte count chain gives 0.
            val allocated = exoPlayer.loadControl?.allocator?.totalBytesAllocated?.toLong()
            return allocated ?: 0L
        }

    override val bandwidthEstimate: Long
        get() {
            return exoPlayer.bandwidthMeter?.bitrateEstimate ?: 0L
        }

    override val audioRendererIndex: Int
        get() {
            return exoPlayer.getAudioRendererIndex()
        }

    override val videoRendererIndex: Int
        get() {

            // Scans renderers in order and returns the first video one, so renderers audio, video,
            // text give 1.
            exoPlayer.exoPlayer?.let { exoPlayer ->
                for (i in 0 until exoPlayer.rendererCount) {
                    // The qualified this.exoPlayer is the wrapper, because the lambda parameter
                    // shadows it.
                    if (this.exoPlayer.exoPlayer!!.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                        return i
                    }
                }
            }

            // Having no player and having no video renderer both give 0, the same as when renderer
            // 0 is video.
            return 0
        }

    override fun getBufferedPosition(): Long {
        return exoPlayer.bufferedPosition
    }

    override fun getPlayer(): SimpleExoPlayer? {
        return exoPlayer.exoPlayer
    }

    override fun getPosition(): Long {
        return exoPlayer.position
    }

    override fun getTrackSelector(): DefaultTrackSelector? {
        return exoPlayer.trackSelector
    }
}
