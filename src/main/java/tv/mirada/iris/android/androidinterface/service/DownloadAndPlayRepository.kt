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
        eid: String,
        name: String,
        url: String,
        logo16x9Url: String?,
        playbackUri: String,
        downloadOptions: String?,
        hexIv: String?
    ): Result<Nothing>

    /**
     * key may be null, so implementations must handle a missing key.
     */
    fun saveDownloadKey(downloadInfo: DownloadInfo, key: ByteArray?, eidName: String): Result<Nothing?>

    fun updateDownloadStatus(eid: String, downloadStatus: DownloadStatus)

    fun removeDownload(eid: String)

    fun getDownloads(): List<DownloadInfo>?

    fun playDownload(eid: String, eidName: String): Result<Nothing?>

    fun getDownloadPath(playbackUri: String): String?

    fun getDownloadInfo(eid: String): DownloadInfo?

    fun cancelDownload(eid: String): Result<Nothing?>

    fun deleteDownload(eid: String): Result<Nothing?>

    fun pauseDownload(eid: String): Result<Nothing?>

    fun resumeDownloads(): Result<Nothing?>

    fun pauseDownloads()

    fun startDownload(eid: String): Result<Nothing?>

    fun findDownload(eid: String): DownloadInfo?

    fun enqueueDownloads(downloadInfoList: List<DownloadInfo?>?): Result<Nothing?>
}
