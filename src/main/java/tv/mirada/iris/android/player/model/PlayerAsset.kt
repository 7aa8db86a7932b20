package tv.mirada.iris.android.player.model

/**
 * What a player plays: a stream (StreamingPlayerAsset) or a download (OfflinePlayerAsset).
 */
abstract class PlayerAsset {

    enum class DRM {
        NONE,
        CLEAR,
        PR,
        WV,
        AES,
        VCAS,
        WIDEVINE_CLASSIC
    }

    enum class Packaging {
        NONE,
        DASH,
        HLS,
        SS,
        RTSP,
        ASSET,
        LOCAL
    }
}
