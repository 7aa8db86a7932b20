/*
 * Builds a data-source listener that forwards errors to the player's main thread, and only while
 * an asset is set.
 */
package tv.mirada.iris.android.player.exoplayer

internal fun ExoPlayer.CustomDataSourceListenerImpl(): CustomDataSource.CustomDataSourceListener {
    return object : CustomDataSource.CustomDataSourceListener {
        override fun onError(e: Exception) {
            if (asset != null) {
                mainHandler.post {
                    onDataSourceError(e)
                }
            }
        }

        override fun onSuccess() {}
    }
}
