package tv.mirada.iris.android.player.model

/** The decoders' frame counters. */
class PlayerCodecQualityInfo(private val videoDecoderCounters: DecoderCounters) {
    fun getVideoDecoderCounters(): DecoderCounters = videoDecoderCounters

    class DecoderCounters(val renderedFrames: Int, val droppedFrames: Int)
}
