/*
 * Groups audio, video and subtitle decoder counters; each Stats holds an enabled flag plus
 * decoded, rendered, dropped, error, overflow and underflow counts.
 */
package tv.mirada.iris.android.player.tif

data class DecoderStatus(
        val audioStats: Stats,
        val videoStats: Stats,
        val subtitlesStats: Stats
) {
    data class Stats(
        val enabled: Boolean,
        val numDecoded: Int,
        val numRendered: Int,
        val numDropped: Int,
        val numErrors: Int,
        val numOverflows: Int,
        val numUnderflows: Int
    )
}
