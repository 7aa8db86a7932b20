/*
 * Performs the user's download operations against the platform through one Retrofit service and
 * reports each outcome as a Result. Every remote operation goes through request, which executes
 * the call on the caller's thread and maps success and failure; fetchImage alone uses the file
 * downloader instead. setBaseUrl must run first to build the service, and the session callbacks
 * maintain the header map that each request sends.
 */
package tv.mirada.iris.android.androidinterface.comms.download

import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import tv.mirada.iris.android.androidinterface.comms.FileDownloaderImpl
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.DownloadAndPlayService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Download data source over Retrofit. Calls run synchronously. The operations without a reply
 * body give true on success; register and play give the PlayableUrlAndLicenseDto. Any failure,
 * including a call before setBaseUrl, gives GENERIC_ERROR.
 */
class DownloadApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    private val fileDownloader: FileDownloaderImpl
) : DownloadAndPlayService.DownloadDataSource {

    /**
     * Volatile, so the service that setBaseUrl builds is visible to requests on other threads; it
     * is null until then, or when the factory builds none.
     */
    @Volatile
    private var retrofitService: DownloadRetrofitService? = null

    /**
     * Concurrent, because the login and profile callbacks may change it while a request reads it.
     */
    private val headers = ConcurrentHashMap<String, String>()

    override fun startDownload(contentId: String): Result<*, Any?> =
        request { it.startDownload(headers, contentId) }

    /**
     * The data is the image's bytes. Images may live on other hosts, so no headers are sent.
     */
    override fun fetchImage(imageUrl: String): Result<*, Any?> =
        try {
            // A null from the downloader counts as a failure, the same as an exception.
            fileDownloader.download(imageUrl, emptyMap())
                ?.let { Result(null, it) }
                ?: Result(DownloadError.GENERIC_ERROR, null)
        } catch (th: Throwable) {
            Result(DownloadError.GENERIC_ERROR, null)
        }

    override fun deleteDownload(downloadId: String): Result<*, Any?> =
        request { it.deleteDownload(headers, downloadId) }

    override fun pauseDownload(downloadId: String): Result<*, Any?> =
        request { it.pauseDownload(headers, downloadId) }

    override fun resumeDownloads(): Result<*, Any?> =
        request { it.resumeDownloads(headers) }

    /**
     * Fetches the licence for the download and etag, so its data is the PlayableUrlAndLicenseDto
     * rather than true.
     */
    override fun fetchRemotePair(downloadId: String, etag: String): Result<*, Any?> =
        request { it.getLicense(headers, downloadId, etag) }

    override fun deleteDownloadsRemote(commaSeparatedIds: String): Result<*, Any?> =
        request { it.deleteDownloads(headers, commaSeparatedIds) }

    /**
     * Sends the same request as deleteDownload.
     */
    override fun deleteRemoteDownload(downloadId: String): Result<*, Any?> =
        request { it.deleteDownload(headers, downloadId) }

    override fun fetchRemoteWithOptions(
        contentId: String?,
        profileId: String?,
        drm: String?,
        packaging: String,
        audioTrack: String?,
        maxQuality: String,
        subtitleTrack: String?,
        condition: String?,
    ): Result<*, Any?> = request {
        // Arguments follow the service's parameter order; packaging and maxQuality are always
        // sent, and the nullable options drop out of the URL when null.
        it.registerDownload(headers, contentId, profileId, drm, packaging, audioTrack, maxQuality, subtitleTrack, condition)
    }

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as DownloadRetrofitService?
    }

    override fun onUserLoggedIn(user: User) {
        // A user without a token still gets the header, with an empty value.
        headers["Authorization"] = user.token.orEmpty()
    }

    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            // A null profile removes the header, so later requests carry no profile id.
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    override fun onUserSessionRemoved() {
        headers.remove("Authorization")
        headers.remove("IRIS-PROFILE-ID")
    }

    /**
     * An empty or Unit reply becomes true; any other body is the data as it is.
     */
    private fun <T> request(call: (DownloadRetrofitService) -> Call<T>): Result<*, Any?> =
        try {
            // The !! throws when setBaseUrl has built no service, and the catch turns that into
            // GENERIC_ERROR.
            val response = call(retrofitService!!).execute()
            val body = response.body()
            if (response.isSuccessful) {
                // For example, startDownload's Call<Unit> yields true, while getLicense yields its
                // dto. A successful reply with no body also gives true, so a caller expecting a
                // dto must check the type.
                Result(null, if (body == null || body is Unit) true else body)
            } else {
                // Any unsuccessful status maps to GENERIC_ERROR, and the status code is not kept.
                Result(DownloadError.GENERIC_ERROR, null)
            }
        } catch (th: Throwable) {
            Result(DownloadError.GENERIC_ERROR, null)
        }
}
