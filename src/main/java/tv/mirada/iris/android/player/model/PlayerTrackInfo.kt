/*
 * Describes one track of the played stream by its type, video, audio or text, and its coding,
 * resolution, language and aspect ratio, each null until set.
 */
package tv.mirada.iris.android.player.model

/** One track of the stream being played. */
class PlayerTrackInfo(@JvmField var type: TrackType) {
    @JvmField
    var coding: String? = null
    @JvmField
    var resolution: String? = null
    @JvmField
    var language: String? = null
    @JvmField
    var aspectRatio: String? = null

    enum class TrackType {
        VIDEO,
        AUDIO,
        TEXT
    }
}
