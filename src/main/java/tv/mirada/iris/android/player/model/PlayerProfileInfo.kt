package tv.mirada.iris.android.player.model

/** The profile (bitrate, resolution, frame rate) that a stream plays at. */
class PlayerProfileInfo {
    @JvmField
    var bitrate: Long? = null
    @JvmField
    var resolution: String? = null
    @JvmField
    var frameRate: Float? = null
}
