package tv.mirada.iris.android.androidinterface.comms.bookmark

import java.util.concurrent.ConcurrentHashMap
import retrofit2.Call
import retrofit2.HttpException
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Bookmark
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.SessionSettings
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.BookmarkService
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

/**
 * Bookmark data source over Retrofit. Every call runs synchronously and returns a Result: the
 * mapped data on success, an HttpException for an HTTP failure, or the Throwable otherwise
 * (including a call made before setBaseUrl).
 */
class BookmarkApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    @Suppress("UNUSED_PARAMETER") connectionSettings: PlatformConnectionSettings,
    private val partitionProvider: PartitionProvider
) : BookmarkService.DataSource {

    @Volatile
    private var retrofitService: BookmarkRetrofitService? = null

    /**
     * Sent with every request; the user and profile callbacks keep it current.
     */
    private val headers = ConcurrentHashMap<String, String>()

    /**
     * The data is the server-assigned bookmark id.
     */
    override fun createBookmark(
        cid: String?,
        uuid: String?,
        serviceId: String?,
        kind: String?,
        startTime: String?,
        stopTime: String?,
        position: Int?,
        seriesid: Int?,
        seriesscope: String?,
        settings: SessionSettings?
    ) = request({
        it.createBookmark(headers, Bookmark(contentId = cid, settings = settings).apply {
            this.uuid = uuid
            this.serviceId = serviceId
            this.kind = kind
            this.startTime = startTime
            this.stopTime = stopTime
            this.position = position
            this.seriesId = seriesid
            this.occurrence = seriesscope
        })
    }) { it?.id }

    /**
     * The data is true once the server has deleted the bookmark.
     */
    override fun deleteBookmarkById(bookmarkId: Int?) =
        request({ it.deleteBookmark(headers, bookmarkId!!) }) { true }

    /**
     * The data is the bookmark as the server stored it.
     */
    override fun updateBookmark(bookmarkId: Int?, occurrence: String?, settings: SessionSettings?) =
        request({
            it.updateBookmark(headers, bookmarkId!!, Bookmark(bookmarkId, settings = settings).apply {
                this.occurrence = occurrence
            })
        }) { it }

    /**
     * The data is the list of matching bookmarks, empty when the body is missing.
     */
    override fun getBookmarks(
        uuid: String?,
        startTime: String?,
        stopTime: String?,
        serviceId: String?,
        profileId: String?
    ) = request({
        it.getBookmarks(headers, uuid, startTime, stopTime, serviceId, profileId, partitionProvider.getPartitionName())
    }) { it ?: emptyList<Bookmark>() }

    /**
     * The data is the SeriesBookmark, or null when the server has none.
     */
    override fun getSeriesBookmark(seriesKey: String?, seriesValue: String?, bookmarkId: Int?) =
        request({ it.getSeriesBookmark(headers, seriesKey, seriesValue, bookmarkId) }) { it }

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as BookmarkRetrofitService?
    }

    override fun onUserLoggedIn(user: User) {
        headers["Authorization"] = user.token.orEmpty()
    }

    /**
     * A null profile removes the header, so requests go out without a profile id.
     */
    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    override fun onUserSessionRemoved() {
        headers.remove("Authorization")
        headers.remove("IRIS-PROFILE-ID")
    }

    private fun <T> request(call: (BookmarkRetrofitService) -> Call<T>, data: (T?) -> Any?) =
        try {
            val response = call(retrofitService!!).execute()
            if (response.isSuccessful) {
                Result(null, data(response.body()))
            } else {
                Result(HttpException(response), null)
            }
        } catch (th: Throwable) {
            Result(th, null)
        }
}
