/*
 * Stands in for the download repository with no behaviour. Callbacks do nothing, lookups return
 * null or an empty list, and operations return a fixed Result. That Result is either a false value
 * with no error or DownloadError.GENERIC_ERROR.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.download.DownloadError
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class DownloadAndPlayServiceStub(): Service("DownloadService"), DownloadAndPlayRepository {

    override fun onProfileChanged(profile: Profile) {

    }

    override fun onUserLoggedIn(user: User) {

    }

    /**
     * Nothing is stored. The false value lets callers tell this apart from a real save, which
     * returns true.
     */
    override fun saveDownload(
        downloadInfo: DownloadInfo,
        snapshotData: ByteArray?,
        logoUrl: String?,
    ): Result<*, Any?> = Result(null, false)


    override fun startDownload(contentId: String): Result<*, Any?> = Result(null, false)

    /**
     * Playback, resume and registration report GENERIC_ERROR rather than a false value.
     */
    override fun playDownload(downloadId: String, etag: String): Result<*, Any?> = Result(
        DownloadError.GENERIC_ERROR)

    override fun deleteDownload(downloadId: String): Result<*, Any?> = Result(null, false)

    override fun pauseDownload(downloadId: String): Result<*, Any?> = Result(null, false)

    override fun resumeDownloads(): Result<*, Any?> = Result(DownloadError.GENERIC_ERROR)

    override fun deleteDownloads(ids: List<String>): Result<*, Any?> = Result(null, false)

    override fun cancelDownload(downloadId: String): Result<*, Any?> = Result(null, false)

    override fun registerDownload(
        contentId: String?,
        profileId: String?,
        drm: String?,
        packaging: String,
        audioTrack: String?,
        maxQuality: String,
        subtitleTrack: String?,
        condition: String?
    ): Result<*, Any?> = Result(
        DownloadError.GENERIC_ERROR)

    override fun updateDownloadStatus(downloadId: String, status: DownloadStatus) {

    }

    override fun markPlaybackStarted(downloadId: String) {

    }

    /**
     * Both lookups return null, so callers always see no download record.
     */
    override fun findDownload(contentId: String): DownloadInfo? = null

    override fun getDownloadInfo(downloadId: String): DownloadInfo? = null

    override fun pauseDownloads() {

    }

    /**
     * Returns null, so no stored image path is ever found.
     */
    override fun getDownloadPath(resource: String): String? = null

    override fun onUserSessionRemoved() = Unit

    // // // // // // // // // // // // // // // // // // // //
    // Downloads Management

    override fun getDownloads(): List<DownloadInfo> = emptyList()

}
