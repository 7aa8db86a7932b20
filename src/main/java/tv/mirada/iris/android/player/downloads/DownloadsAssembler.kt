package tv.mirada.iris.android.player.downloads

/**
 * Holds the download helper shared by the player and the download service; a stub is put in
 * when none was set.
 */
object DownloadsAssembler {
    @JvmStatic
    var downloadHelper: IrisDownloadHelperInterface? = null
}
