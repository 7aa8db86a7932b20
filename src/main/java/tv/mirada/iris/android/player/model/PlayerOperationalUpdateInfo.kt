package tv.mirada.iris.android.player.model

/** A periodic operational report of the player: decoder counters, buffer state and the stream. */
class PlayerOperationalUpdateInfo : PlayerStatus {
    var codecQuality = PlayerCodecQualityInfo()
    var streamingQuality = PlayerStreamingQualityInfo()
    var streamingInfo = PlayerStreamingInfo()

    /** The stream as the metrics report it: its address, bitrates and the video profile playing. */
    val streaming: StreamingInfo
        get() = StreamingInfo(streamingInfo.url, streamingInfo.bitrates, streamingInfo.videoProfile ?: PlayerProfileInfo())
}
