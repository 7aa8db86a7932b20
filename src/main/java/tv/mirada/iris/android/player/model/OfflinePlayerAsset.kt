package tv.mirada.iris.android.player.model

/**
 * A downloaded asset, played from the device. [maxHeight] caps the video resolution chosen.
 */
class OfflinePlayerAsset(
    val title: String,
    val packaging: Packaging,
    val drm: DRM,
    val maxHeight: Int
) : PlayerAsset()
