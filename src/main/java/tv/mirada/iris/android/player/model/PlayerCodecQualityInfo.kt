package tv.mirada.iris.android.player.model

/** The decoders' buffer counters, for video and for audio. */
class PlayerCodecQualityInfo {
    val videoCounters = DecoderCounters()
    val audioCounters = DecoderCounters()

    fun getVideoDecoderCounters(): DecoderCounters = videoCounters

    /** One decoder's counters; [available] is false while the decoder has reported none. */
    class DecoderCounters {
        var available = false
        var renderedOutputBufferCount = 0
        var droppedBufferCount = 0
        var skippedInputBufferCount = 0
        var skippedOutputBufferCount = 0

        /** Frames rendered: the rendered output buffers. */
        val renderedFrames: Int get() = renderedOutputBufferCount

        /** Frames dropped: the dropped buffers. */
        val droppedFrames: Int get() = droppedBufferCount
    }
}
