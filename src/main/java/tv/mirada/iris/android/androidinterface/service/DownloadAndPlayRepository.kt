/*
 * Declares the offline-download lifecycle. It covers registering a download with its track,
 * quality and DRM options, then saving it with optional snapshot bytes and a logo URL. After that
 * come start, pause and resume, cancel and delete, and play. The interface also provides lookups
 * of download info and file paths. Most operations that change state return a Result whose second
 * type is Any?, while updateDownloadStatus, markPlaybackStarted and pauseDownloads return nothing.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.model.DownloadInfo

/**
 * Download operations are keyed by download id and come with the user-session behaviour of
 * UserSessionBasedService.
 */
interface DownloadAndPlayRepository : UserSessionBasedService {
    /**
     * Only packaging and maxQuality are non-null, so every other option may arrive as null.
     */
    fun registerDownload(
        contentId: String?,
        profileId: String?,
        drm: String?,
        packaging: String,
        audioTrack: String?,
        maxQuality: String,
        subtitleTrack: String?,
        condition: String?
    ): Result<*, Any?>

    /**
     * snapshotData may be null, so implementations must handle missing image data.
     */
    fun saveDownload(downloadInfo: DownloadInfo, snapshotData: ByteArray?, logoUrl: String?): Result<*, Any?>

    fun updateDownloadStatus(downloadId: String, status: DownloadStatus)

    fun markPlaybackStarted(downloadId: String)

    fun getDownloads(): List<DownloadInfo>?

    fun playDownload(downloadId: String, etag: String): Result<*, Any?>

    /**
     * Takes a resource string rather than a download id, and returns null when no path is
     * available.
     */
    fun getDownloadPath(resource: String): String?

    fun getDownloadInfo(downloadId: String): DownloadInfo?

    fun cancelDownload(downloadId: String): Result<*, Any?>

    fun deleteDownload(downloadId: String): Result<*, Any?>

    fun pauseDownload(downloadId: String): Result<*, Any?>

    /**
     * Returns a Result, although its counterpart pauseDownloads returns Unit, so only resuming
     * reports an outcome.
     */
    fun resumeDownloads(): Result<*, Any?>

    fun pauseDownloads()

    /**
     * Takes a content id rather than a download id, as findDownload also does.
     */
    fun startDownload(contentId: String): Result<*, Any?>

    fun findDownload(contentId: String): DownloadInfo?

    fun deleteDownloads(ids: List<String>): Result<*, Any?>
}
