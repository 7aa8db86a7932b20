package tv.mirada.iris.android.player.model

/**
 * The profile that a stream plays at: for video its bitrate (kbps), resolution ("1280x720"), frame
 * rate and pixel aspect ratio; for audio its sample rate and channel count; for both the mime type.
 * Unknown values stay null.
 */
class PlayerProfileInfo {
    @JvmField
    var bitrate: Int? = null
    @JvmField
    var resolution: String? = null
    @JvmField
    var frameRate: Int? = null
    @JvmField
    var mimeType: String? = null
    @JvmField
    var sampleRate: Int? = null
    @JvmField
    var channelCount: Int? = null
    @JvmField
    var pixelAspectRatio: String? = null
}
