package tv.mirada.iris.android.player.model

/** A periodic operational report of the player: decoder counters, buffer state and the stream. */
class PlayerOperationalUpdateInfo(
    val codecQuality: PlayerCodecQualityInfo,
    val streamingQuality: PlayerStreamingQualityInfo,
    val streaming: StreamingInfo
) : PlayerStatus
