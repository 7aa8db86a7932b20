package tv.mirada.iris.android.player.exoplayer

/**
 * A streaming data source failed to open: the error is reported like the player's own.
 */
internal fun ExoPlayer.onDataSourceError(e: Exception) {
    errorHelper.reportError(e, ManageExoPlayerErrorHelper.PlayerErrorSource.OTHER)
}
