package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.model.DownloadInfo

/**
 * Download operations are keyed by eid and come with the user-session behaviour of
 * UserSessionBasedService.
 */
interface DownloadAndPlayRepository : UserSessionBasedService {
    fun registerDownload(
        token: String?,
        eid: String?,
        name: String?,
        url: String,
        logo16x9Url: String?,
        playbackUri: String,
        downloadOptions: String?,
        hexIv: String?
    ): Result<*, Any?>

    /**
     * key may be null, so implementations must handle a missing key.
     */
    fun saveDownloadKey(downloadInfo: DownloadInfo, key: ByteArray?, eidName: String?): Result<*, Any?>

    fun updateDownloadStatus(eid: String, downloadStatus: DownloadStatus)

    fun removeDownload(eid: String)

    fun getDownloads(): List<DownloadInfo>?

    fun playDownload(eid: String, eidName: String): Result<*, Any?>

    fun getDownloadPath(playbackUri: String): String?

    fun getDownloadInfo(eid: String): DownloadInfo?

    fun cancelDownload(eid: String): Result<*, Any?>

    fun deleteDownload(eid: String): Result<*, Any?>

    fun pauseDownload(eid: String): Result<*, Any?>

    fun resumeDownloads(): Result<*, Any?>

    fun pauseDownloads()

    fun startDownload(eid: String): Result<*, Any?>

    fun findDownload(eid: String): DownloadInfo?

    fun enqueueDownloads(downloadInfoList: List<String>): Result<*, Any?>
}
