package tv.mirada.iris.android.player.model

/**
 * The stream being played as ExoPlayer reports it: its address, the bitrates (kbps) and
 * resolutions it offers, and the audio and video profiles playing.
 */
class PlayerStreamingInfo {
    var url: String? = null
    var bitrates: List<Int> = emptyList()
    var resolutions: List<String> = emptyList()
    var audioProfile: PlayerProfileInfo? = null
    var videoProfile: PlayerProfileInfo? = null
}
