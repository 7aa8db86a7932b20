package tv.mirada.iris.android.player.model

/**
 * A stream played from [url] (null falls back to [title]). The licence fields drive DRM; the
 * advertisement fields ([assetKey], [apiKey], [ppid], [adsUrl], [adsSiteId], [daiUrl]) drive
 * dynamic ad insertion.
 */
class StreamingPlayerAsset(
    val assetId: String,
    var url: String?,
    val title: String,
    @JvmField val packaging: Packaging,
    val drm: DRM
) : PlayerAsset() {

    var licenseUrl: String? = null
    var licenseHeaders: MutableMap<String, String> = mutableMapOf()
    var dataSourceHeaders: MutableMap<String, String> = mutableMapOf()

    /**
     * Whether the licence is kept on the device ([keySetId]) instead of asked for on each start.
     */
    var usesOfflineLicense: Boolean = false
    var licenseId: String? = null
    var licenseType: String? = null
    var keySetId: ByteArray? = null

    var providerId: String? = null

    @JvmField
    var assetKey: String? = null
    @JvmField
    var apiKey: String? = null
    @JvmField
    var ppid: String? = null
    var adsUrl: String? = null
    var adsSiteId: String? = null
    var daiUrl: String? = null
}
