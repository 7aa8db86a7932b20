package tv.mirada.iris.uiframework.components.ads

import tv.mirada.iris.android.androidinterface.model.StreamingPlayable

/**
 * The video of a banner: a channel (SERVICE) or the video's own playable (STANDALONE), when and
 * how often it auto-plays and how long it is shown.
 */
data class BannerVideoItem(
    val videoType: VideoType,
    val playable: StreamingPlayable?,
    val autoPlay: Boolean,
    val autoPlayDelay: Int,
    val showTimeMillis: Int,
    val maxRepetitions: Int,
    val channelId: String?
) {

    enum class VideoType {
        SERVICE,
        STANDALONE
    }
}
