package tv.mirada.iris.android.player.model

/**
 * The buffer's state and the network: the buffer length and the buffer needed to start playing
 * (ms), the retries, the stalls (buffer underruns) and how long they lasted (ms), the estimated
 * bandwidth and the current bitrate (bits per second).
 */
class PlayerStreamingQualityInfo {
    var bufferForPlaybackMs: Int = 0
    var bufferLengthMs: Long = 0L
    var retryCount: Int = 0
    var stallCount: Int = 0
    var stallTimeMs: Long = 0L
    var estimatedBandwidth: Long = 0L
    var currentBitrate: Int = 0

    fun bufferLengthTime(): Long = bufferLengthMs
    fun minBufferLengthTime(): Long = bufferForPlaybackMs.toLong()
    fun bufferUnderrun(): Int = stallCount
    fun timeUnderrun(): Long = stallTimeMs
}
