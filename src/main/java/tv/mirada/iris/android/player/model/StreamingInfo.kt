package tv.mirada.iris.android.player.model

/** The stream being played: its address, the bitrates (kbps) it offers and the profile playing. */
class StreamingInfo(
    val streamUri: String?,
    val availableBitrates: List<Int>,
    val profileInfo: PlayerProfileInfo
)
