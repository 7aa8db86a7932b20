/*
 * Keeps a local, persisted list of download records and passes remote download operations to a
 * data source typed from the API client. Start, delete, pause, resume, cancel and bulk delete
 * first ask the user service for a session and otherwise return USER_NOT_LOGGEDIN. Playback and
 * registration calls are passed straight through. The in-memory list stays null until
 * loadFromCache runs. saveDownload, removeLocalDownload, status updates and playback marks change
 * that list and write all of it back through the serializer under one key. Snapshot and logo
 * images are written to data storage under a shared name prefix, and their absolute paths are kept
 * on the record.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.download.DownloadApiClient
import tv.mirada.iris.android.androidinterface.comms.download.DownloadError
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class DownloadAndPlayService(
    downloadApiClient: DownloadApiClient,
    private val infoListSerializer: DownloadInfoListSerializer,
    private val dataStorage: DataStorageService,
    private val userService: UserService,
) : Service("DownloadService"), DownloadAndPlayRepository, RetrofitService {
    override fun onProfileChanged(profile: Profile) {
        dataSource.onProfileChanged(profile)
    }

    override fun onUserLoggedIn(user: User) {
        dataSource.onUserLoggedIn(user)
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    override fun saveDownload(
        downloadInfo: DownloadInfo,
        snapshotData: ByteArray?,
        logoUrl: String?,
    ): Result<*, Any?> {
        // Listed once, so the snapshot and logo checks both test against the same set of stored
        // names. The cast relies on listFileNames returning a Set.
        val storedImages = dataStorage.listFileNames(DOWNLOAD_IMAGE_PREFIX) as Set<String>

        // Yields true when the record has no snapshot url. Otherwise it is true only if the image
        // was already stored, or was fetched and written, and only then is snapshotPath set.
        val snapshotSucc = downloadInfo.snapshotUrl?.let { url ->
            val fileName = imageFileName(url)
            isImageStored(url, fileName, storedImages).also { stored ->
                if (stored) downloadInfo.snapshotPath = dataStorage.fileFor(fileName).absolutePath
            }
        } ?: true

        // falls back to the given logo resource when the logo url could not be stored
        val logoSucc = downloadInfo.logoUrl?.let { url ->
            val fileName = imageFileName(url)
            // A false result here falls through takeIf to the logoUrl argument. The same happens
            // when the record has no logo url.
            isImageStored(url, fileName, storedImages).also { stored ->
                if (stored) downloadInfo.logoPath = dataStorage.fileFor(fileName).absolutePath
            }
        }?.takeIf { it } ?: logoUrl?.let {
            // getDownloadPath matches by substring, so a file already stored for the argument's
            // derived name is reused without writing anything. If nothing matches and snapshotData
            // is null, the chain ends in null and logoSucc becomes true.
            getDownloadPath(imageFileName(it))?.let { storedName ->
                downloadInfo.logoPath = dataStorage.fileFor(storedName).absolutePath
                true
            } ?: snapshotData?.let { data ->
                val fileName = imageFileName(it)
                // The bytes written under the logo's file name are those of snapshotData.
                dataStorage.writeBytes(fileName, data).also { written ->
                    if (written) downloadInfo.logoPath = dataStorage.fileFor(fileName).absolutePath
                }
            }
        } ?: true

        // downloads is null until loadFromCache runs, so the first save starts a new list. An
        // entry whose downloadId is already listed is appended again, not replaced.
        downloads?.let {
            it.add(downloadInfo)
        } ?: run {
            downloads = arrayListOf(downloadInfo)
        }

        // Saves a copy of the whole list. A failed save is the third way the call can fail.
        val downloadCacheSucc = downloads?.let { infoListSerializer.save(it.toList(), DOWNLOADS_KEY) } ?: false

        // Any failed step reports ERROR_SAVING_CACHE. The record has still been added to the
        // in-memory list by then.
        return if(snapshotSucc && logoSucc && downloadCacheSucc) Result(null, true)
        else Result(DownloadError.ERROR_SAVING_CACHE)
    }

    fun imageFileName(url: String): String {
        // Keeps the text after the last "://" and turns slashes into dashes, so host/img/x.jpg
        // becomes dnp_img_host-img-x.jpg. A url without "://" keeps its whole text, because split
        // always returns at least one element.
        return "${DOWNLOAD_IMAGE_PREFIX}${url.split("://").lastOrNull()?.replace("/", "-")}"
    }

    override fun getDownloadPath(resource: String): String? {
        // Returns the first stored name containing resource as a substring. When several names
        // match, which one comes first depends on the Set returned by storage.
        return (dataStorage.listFileNames(DOWNLOAD_IMAGE_PREFIX) as Set<String>).firstOrNull {
            it.contains(resource)
        }
    }

    // Downloads and stores the image unless it is already stored
    fun isImageStored(url: String, fileName: String, storedImages: Set<String>): Boolean =
        storedImages.contains(fileName) || dataSource.fetchImage(url).let { imageResult ->
            imageResult.isSuccess() && dataStorage.writeBytes(fileName, imageResult.value as ByteArray)
        }

    override fun startDownload(contentId: String): Result<*, Any?> =
        if(userService.isLoggedIn()) dataSource.startDownload(contentId)
        else Result(DownloadError.USER_NOT_LOGGEDIN)

    /**
     * No session check here, unlike the other remote operations.
     */
    override fun playDownload(downloadId: String, etag: String): Result<*, Any?> =
        dataSource.fetchRemotePair(downloadId, etag)

    override fun deleteDownload(downloadId: String): Result<*, Any?> =
        if(userService.isLoggedIn()) dataSource.deleteDownload(downloadId)
        else Result(DownloadError.USER_NOT_LOGGEDIN)

    override fun pauseDownload(downloadId: String): Result<*, Any?> =
        if(userService.isLoggedIn()) dataSource.pauseDownload(downloadId)
        else Result(DownloadError.USER_NOT_LOGGEDIN)

    override fun resumeDownloads(): Result<*, Any?> =
        if(userService.isLoggedIn()) dataSource.resumeDownloads()
        else Result(DownloadError.USER_NOT_LOGGEDIN)

    /**
     * Ids are joined with commas, so ["a","b"] is sent as "a,b".
     */
    override fun deleteDownloads(ids: List<String>): Result<*, Any?> =
        if(userService.isLoggedIn()) ids.joinToString(",").let { commaSeparatedIds ->
            dataSource.deleteDownloadsRemote(commaSeparatedIds).also {
                // Local entries are removed whatever the remote result was. The method returns
                // only the remote result and ignores each local removal's result.
                ids.forEach { id ->
                    removeLocalDownload(id)
                }
            }
        } else Result(DownloadError.USER_NOT_LOGGEDIN)

    /**
     * The list is replaced only after the filtered copy is saved, so a failed save leaves memory
     * unchanged. An id that is not listed still causes a rewrite and a success. A list that is not
     * loaded gives ERROR_NOT_FOUND_CACHE.
     */
    fun removeLocalDownload(id: String): Result<*, Any?> =
        downloads?.filter { it.downloadId != id }?.let { remaining ->
            if (infoListSerializer.save(remaining, DOWNLOADS_KEY)) {
                downloads = ArrayList(remaining)
                Result(null, true)
            } else {
                Result(DownloadError.ERROR_DELETING_CACHE)
            }
        } ?: Result(DownloadError.ERROR_NOT_FOUND_CACHE)

    override fun cancelDownload(downloadId: String): Result<*, Any?> =
        if(userService.isLoggedIn()) {
             dataSource.deleteRemoteDownload(downloadId).let {
                 // A remote error is returned unchanged.
                 if (it.error != null) it
                 else (it.value as Boolean?)?.let {
                     // Runs for any non-null Boolean value, false included. Only a null value
                     // leads to GENERIC_ERROR.
                     removeLocalDownload(downloadId)
                 } ?: Result(DownloadError.GENERIC_ERROR)
             }
        } else Result(DownloadError.USER_NOT_LOGGEDIN)

    /**
     * Forwards every option unchanged and makes no session check.
     */
    override fun registerDownload(
        contentId: String?,
        profileId: String?,
        drm: String?,
        packaging: String,
        audioTrack: String?,
        maxQuality: String,
        subtitleTrack: String?,
        condition: String?
    ): Result<*, Any?> =
        dataSource.fetchRemoteWithOptions(
            contentId,
            profileId,
            drm,
            packaging,
            audioTrack,
            maxQuality,
            subtitleTrack,
            condition
        )

    override fun updateDownloadStatus(downloadId: String, status: DownloadStatus) {
        // Returns early when the list is not loaded or the id is unknown. Otherwise it changes the
        // shared record in place.
        downloads?.find { it.downloadId == downloadId }?.let {
            it.status = status
        } ?: return
        // Persists the whole list. The save result is ignored, so a failed write leaves memory and
        // cache out of step.
        downloads?.let {
            infoListSerializer.save(it.toList(), DOWNLOADS_KEY)
        } ?: return
    }

    override fun markPlaybackStarted(downloadId: String) {
        // Follows the same find, mutate and save pattern as updateDownloadStatus.
        downloads?.find { it.downloadId == downloadId }?.let {
            it.playbackStarted = true
        } ?: return
        downloads?.let {
            infoListSerializer.save(it.toList(), DOWNLOADS_KEY)
        } ?: return
    }

    override fun findDownload(contentId: String): DownloadInfo? =
        downloads?.firstOrNull {
            it.contentId == contentId
        }

    override fun getDownloadInfo(downloadId: String): DownloadInfo? =
        downloads?.find { it.downloadId == downloadId }

    /**
     * Ids are collected before clearData nulls the list. Afterwards, downloads stays null
     * until loadFromCache.
     */
    override fun pauseDownloads() {
        downloads?.map { it.downloadId }?.let {
            deleteDownloads(it)
        }
        // Runs even when deleteDownloads returned USER_NOT_LOGGEDIN, because that result is
        // ignored.
        clearData()
    }

    override fun clearData() {
        // Clearing memory and deleting the cached entry leaves stored image files in place.
        downloads = null
        infoListSerializer.delete(DOWNLOADS_KEY)
    }

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    // // // // // // // // // // // // // // // // // // // //
    // Downloads Management

    private var downloads: ArrayList<DownloadInfo>? = null

    override fun loadFromCache() {
        val cachedDownloads = infoListSerializer.load(DOWNLOADS_KEY)
        // Copies into a mutable list, so downloads is non-null afterwards; a missing cache gives
        // an empty list. Any unsaved in-memory change is overwritten.
        downloads = cachedDownloads?.let { ArrayList(cachedDownloads) } ?: run { arrayListOf() }
    }

    /**
     * Returns the live list instance, or null before loadFromCache.
     */
    override fun getDownloads(): List<DownloadInfo>? = downloads

    /**
     * The assignment types the client as DownloadDataSource, so this class reaches the client only
     * through that interface.
     */
    private val dataSource: DownloadDataSource = downloadApiClient

    /**
     * Through its parent interfaces it also carries the base url, profile, login and session hooks
     * that this service forwards.
     */
    interface DownloadDataSource: RetrofitService, UserSessionBasedService {
        fun startDownload(contentId: String): Result<*, Any?>
        fun fetchImage(imageUrl: String): Result<*, Any?>
        fun deleteDownload(downloadId: String): Result<*, Any?>
        fun pauseDownload(downloadId: String): Result<*, Any?>
        fun resumeDownloads(): Result<*, Any?>
        fun fetchRemotePair(downloadId: String, etag: String): Result<*, Any?>
        fun deleteDownloadsRemote(commaSeparatedIds: String): Result<*, Any?>
        fun deleteRemoteDownload(downloadId: String): Result<*, Any?>
        fun fetchRemoteWithOptions(
            contentId: String?,
            profileId: String?,
            drm: String?,
            packaging: String,
            audioTrack: String?,
            maxQuality: String,
            subtitleTrack: String?,
            condition: String?,
        ): Result<*, Any?>
    }

    companion object {
        /**
         * The single storage key for the serialized list, shared by save, load and delete.
         */
        private const val DOWNLOADS_KEY = "DownloadAndPlayService.OfflineDownloads"
        /**
         * Shared by the image file names and the listing calls, so only files with this prefix are
         * checked or matched.
         */
        private const val DOWNLOAD_IMAGE_PREFIX = "dnp_img_"
    }

}
