/*
 * Callbacks for an asset's download lifecycle, each given that asset's id.
 */
package tv.mirada.iris.android.player.downloads

interface IrisDownloadsListener {
    fun onDownloadStarted(assetId: String)
    fun onDownloadCompleted(assetId: String)
    fun onDownloadFailed(assetId: String)
    fun onDownloadPaused(assetId: String)
    fun onDownloadQueued(assetId: String)
}
