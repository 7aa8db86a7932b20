package tv.mirada.iris.android.player.exoplayer

/**
 * A playback error as the player reports it: what kind of fault it is, ExoPlayer's error code and
 * where it came from.
 */
internal class ExoPlayerError(
    val category: ErrorCategory,
    val errorCode: Int,
    val source: ManageExoPlayerErrorHelper.PlayerErrorSource
) {
    enum class ErrorCategory {
        NETWORK,
        DRM,
        CONTENT
    }
}
