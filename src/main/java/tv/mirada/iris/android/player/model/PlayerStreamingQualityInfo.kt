package tv.mirada.iris.android.player.model

/** The buffer's state: its length, its minimum length, and how often and how long it ran out (ms). */
class PlayerStreamingQualityInfo(
    private val bufferLengthMs: Long,
    private val minBufferLengthMs: Long,
    private val underruns: Int,
    private val underrunMs: Long
) {
    fun bufferLengthTime(): Long = bufferLengthMs
    fun minBufferLengthTime(): Long = minBufferLengthMs
    fun bufferUnderrun(): Int = underruns
    fun timeUnderrun(): Long = underrunMs
}
