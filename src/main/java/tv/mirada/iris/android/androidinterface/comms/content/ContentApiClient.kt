/*
 * Implements the content data source by calling a Retrofit contents service and turning its
 * responses into model objects wrapped in a Result. The session and profile callbacks fill a
 * shared concurrent header map and the userId and userToken fields, and every request method sends
 * that header map. Until setBaseUrl installs a service made by the factory, requests go to a
 * StubContentsRetrofitService instance. Each request method either maps a successful body into a
 * Result with a null error, or passes the HTTP status and error body to toErrorResult. Most
 * methods turn thrown exceptions into errorResult; getChannelContent instead turns them into a -1
 * status.
 */
package tv.mirada.iris.android.androidinterface.comms.content

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

import okhttp3.ResponseBody

import retrofit2.Response

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.WhatsOnRequestParams
import tv.mirada.iris.android.androidinterface.comms.commons.toContent
import tv.mirada.iris.android.androidinterface.comms.commons.toDelivery
import tv.mirada.iris.android.androidinterface.comms.recordings.mappers.toRecording
import tv.mirada.iris.android.androidinterface.comms.tvinfo.ContentsResponseDto
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentList
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams
import tv.mirada.iris.android.androidinterface.model.IndexedEpisode
import tv.mirada.iris.android.androidinterface.model.IndexedEpisodesList
import tv.mirada.iris.android.androidinterface.model.PagedContentList
import tv.mirada.iris.android.androidinterface.model.PagedEventList
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.SeasonContent
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ContentService
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

class ContentApiClient(
    val retrofitServiceFactory: RetrofitServiceFactory,
    val connectionSettings: PlatformConnectionSettings,
    languageProvider: Iso3CodeLanguageProviderImpl,
    val partitionProvider: PartitionProvider
) : ContentService.ContentsDataSource {

    /**
     * Stored under the interface type, so the rest of the class only relies on
     * Iso3CodeLanguageProvider; its upperCase value is sent as the language argument by every
     * request except getChannelContent.
     */
    val languageProvider: Iso3CodeLanguageProvider = languageProvider
    /**
     * Replaced only by setBaseUrl, and only when the factory returns a ContentsRetrofitService.
     */
    var retrofitService: ContentsRetrofitService =
        StubContentsRetrofitService()
    /**
     * Empty before login and after onUserSessionRemoved, so requests made then send an empty user
     * id.
     */
    var userId: String = ""
    var userToken: String = ""
    /**
     * Concurrent because the session and profile callbacks write it while request methods pass it
     * to the service; it holds at most the Authorization and IRIS-PROFILE-ID keys.
     */
    val headers = ConcurrentHashMap<String, String>()

    /**
     * Built from the connection settings' pattern and time zone. SimpleDateFormat is not
     * thread-safe, so getWhatsOn formats its dates only inside synchronized(dateFormat).
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat(connectionSettings.dateFormatPattern, Locale.ENGLISH).also {
        it.timeZone = TimeZone.getTimeZone(connectionSettings.timeZoneId)
    }

    /**
     * A null user, or a user with a null token, sets Authorization to an empty string instead of
     * removing the header, and sets both fields to "".
     */
    override fun onUserLoggedIn(user: User?) {
        headers["Authorization"] = user?.token.orEmpty()
        userId = user?.userId ?: ""
        userToken = user?.token ?: ""
    }

    /**
     * The Authorization header, userId and userToken are all cleared here.
     */
    override fun onUserSessionRemoved() {
        headers.remove("Authorization")
        userId = ""
        userToken = ""
    }

    /**
     * A null profile removes the profile header, so later requests go out without a profile id.
     */
    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    /**
     * The base URL is set on the factory first, so that createService builds the new service
     * against that URL.
     */
    override fun setBaseUrl(baseUrl: String) {
        retrofitServiceFactory.baseUrl = baseUrl
        // The current service is kept when the factory cannot create one
        (retrofitServiceFactory.createService() as ContentsRetrofitService?)?.let { retrofitService = it }
    }

    /**
     * Maps each season in the body to a SeasonContent; a missing body or seasons list gives a
     * Result with null data rather than an error. A null call or null execute result gives
     * toErrorResult(-1, null), which maps to GENERIC_ERROR.
     */
    override fun getContentDetails(contentId: String, parentId: String): Result<ContentError, List<SeasonContent>> {
        return try {
            retrofitService.contentSeasons(
                headers,
                languageProvider.upperCase,
                getPartitionId(),
                userId,
                parentId,
                contentId
            )?.execute()?.let {
                if (it.isSuccessful) {
                    val seasons = it.body()?.seasons?.map { season ->
                        SeasonContent(
                            id = season.id,
                            title = season.title,
                            logo = season.logo,
                            parentContentId = season.parentContentId,
                            seasonNo = season.seasonNo
                        )
                    }
                    Result(null, seasons)
                } else {
                    toErrorResult(it.code(), it.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Sends fixed "EPISODE", "CHILD" and "ORDINAL" arguments around the caller's values; limit is
     * sent as a string. When the body is missing, both totals fall back to 0 and the list is null.
     */
    override fun getContentPage(
        contentId: String,
        deliveryLimitParams: DeliveryLimitParams,
        contentType: String,
        page: Int,
        limit: Int,
        includeContentInfo: Boolean
    ): Result<ContentError, PagedContentList> {
        return try {
            retrofitService.contentFilter(
                headers,
                "EPISODE",
                page,
                deliveryLimitParams.limit,
                "CHILD",
                limit.toString(),
                "ORDINAL",
                languageProvider.upperCase,
                includeContentInfo,
                "EPISODE",
                contentId,
                getPartitionId(),
                contentType
            )?.execute()?.let {
                if (it.isSuccessful) {
                    val contents = it.body()?.contents?.map { programme ->
                        programme.toContent(connectionSettings, null)
                    }
                    val pagedContentList = PagedContentList(
                        totalElements = it.body()?.totalElements ?: 0,
                        totalPages = it.body()?.totalPages ?: 0,
                        list = contents
                    )
                    Result(null, pagedContentList)
                } else {
                    toErrorResult(it.code(), it.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Only the first content in the body is mapped, so an empty or missing contents list gives a
     * Result with null data.
     */
    override fun searchContent(
        contentId: String,
        deliveryType: String?,
        profileId: String?,
        deliveryLimitParams: DeliveryLimitParams?
    ): Result<ContentError, Content> {
        return try {
            retrofitService.contentGet(
                headers,
                contentId,
                deliveryType,
                deliveryLimitParams?.limit,
                languageProvider.upperCase,
                getPartitionId(),
                profileId
            )?.execute()?.let {
                if (it.isSuccessful) {
                    val result = it.body()?.contents?.firstOrNull()?.toContent(connectionSettings, null)
                    Result(null, result)
                } else {
                    toErrorResult(it.code(), it.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * A null limit in deliveryLimitParams falls back to DeliveryLimitParams.DEFAULT.limit. The
     * response is mapped by toPagedContentResult, the same path getBroadcasts uses.
     */
    override fun getPagedContent(
        query: String,
        deliveryLimitParams: DeliveryLimitParams,
        channelId: String,
        totalSeason: Int?,
        contentType: String,
        includeContentInfo: String
    ): Result<ContentError, PagedContentList> {
        return try {
            retrofitService.contentSearchPersonal(
                headers,
                query,
                deliveryLimitParams.limit ?: DeliveryLimitParams.DEFAULT.limit,
                channelId,
                null,
                userToken,
                totalSeason,
                "ORDINAL",
                languageProvider.upperCase,
                null,
                null,
                null,
                24,
                contentType,
                null,
                "TITLE_AND_CREDITS",
                includeContentInfo,
                "stb_contents_list_view"
            ).execute().let {
                toPagedContentResult(it)
            }
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Uses the same limit fallback and response mapping as getPagedContent, with a different
     * search endpoint and no user token.
     */
    override fun getBroadcasts(
        searchString: String,
        deliveryLimitParams: DeliveryLimitParams,
        totalSeason: Int?,
        channelId: String,
        contentType: String
    ): Result<ContentError, PagedContentList> {
        // As in the other requests, network and mapping errors are returned as an error Result.
        return try {
            retrofitService.contentSearchInspire(
            headers,
            searchString,
            deliveryLimitParams.limit ?: DeliveryLimitParams.DEFAULT.limit,
            totalSeason,
            "ORDINAL",
            languageProvider.upperCase,
            null,
            24,
            channelId,
            "TITLE_AND_CREDITS",
            contentType,
            "stb_contents_list_view"
        ).execute().let {
            toPagedContentResult(it)
        }
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Start and end dates are formatted only when present, each under the dateFormat lock.
     * Category tags are joined with commas, so tags "a" and "b" are sent as "a,b".
     */
    override fun getWhatsOn(params: WhatsOnRequestParams, channelList: ChannelList?): Result<ContentError, PagedEventList> {
        return try {
            retrofitService.eventsFilter(
                headers,
                params.channelListId,
                null,
                null,
                params.offset,
                null,
                params.endDate?.let { synchronized(dateFormat) { dateFormat.format(it) } },
                params.providerId,
                params.recordableOnly,
                params.category?.tags?.joinToString(","),
                null,
                true,
                params.limit,
                "ORDINAL",
                languageProvider.upperCase,
                params.catchUpOnly,
                null,
                params.channelIds,
                channelList?.businessId,
                channelList?.brandIds,
                getPartitionId(),
                userId,
                null,
                params.startDate?.let { synchronized(dateFormat) { dateFormat.format(it) } }
            )?.execute()?.let { response ->
                if (response.isSuccessful) {
                    // A missing body gives null data. Missing deliveries give an empty list, and
                    // each delivery is mapped with its position in the list and then cast to
                    // Event.
                    val pagedEventList = response.body()?.let {
                        PagedEventList(
                            totalElements = it.totalElements,
                            totalPages = it.totalPages,
                            list = it.deliveries?.mapIndexed { index, delivery -> delivery.toDelivery(connectionSettings, null, index) as Event} ?: emptyList()
                        )
                    }
                    Result(null, pagedEventList)
                } else {
                    toErrorResult(response.code(), response.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Every element of contentList must be a Content; any other element makes the cast throw, and
     * the catch block returns errorResult. The ids are joined with commas, so contents with ids
     * "a" and "b" are requested as "a,b".
     */
    override fun getContentsByIds(
        contentList: ArrayList<*>,
        deliveryLimitParams: DeliveryLimitParams?,
        deliveryType: String?,
        channelId: String?
    ): Result<ContentError, ContentList> {
        return try {
            retrofitService.contentGet(
                headers,
                contentList.joinToString(",") { (it as Content).id },
                deliveryType,
                deliveryLimitParams?.limit,
                languageProvider.upperCase,
                getPartitionId(),
                channelId
            )?.execute()?.let {
                if (it.isSuccessful) {
                    val list = it.body()?.contents?.map { content ->
                        content.toContent(connectionSettings, null)
                    }
                    val contentList = ContentList(list)
                    Result(null, contentList)
                } else {
                    toErrorResult(it.code(), it.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Paging, depth and content id come from params. The userId is sent as the last argument,
     * where the other contentFilter calls send contentType.
     */
    override fun getContents(params: FilteredContentParams): Result<ContentError, ContentList> {
        return try {
            retrofitService.contentFilter(
                headers,
                null,
                params.page,
                params.deliveryLimitParams?.limit,
                params.depth,
                null,
                null,
                languageProvider.upperCase,
                null,
                null,
                params.contentId,
                getPartitionId(),
                userId,
            )?.execute()?.let {
                if (it.isSuccessful) {
                    val contents =
                        it.body()?.contents?.map { content ->
                            content.toContent(
                                connectionSettings,
                                null
                            )
                        }
                    val contentList = ContentList(contents)
                    Result(null, contentList)
                } else {
                    toErrorResult(it.code(), it.errorBody())
                }
            } ?: toErrorResult(-1, null)
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            errorResult(e)
        }
    }

    /**
     * Unlike the other requests, an exception is logged and turned into a null response, which
     * then leads to toErrorResult(-1, null) and GENERIC_ERROR. queryInCache true sends "PVR", and
     * false sends null.
     */
    override fun getChannelContent(
        channelId: String,
        contentType: String,
        limit: Int?,
        queryInCache: Boolean
    ): Result<ContentError, IndexedEpisodesList> {
        val response = try {
            retrofitService.seriesPlayerFilter(
                headers,
                contentType,
                userToken,
                null,
                limit,
                if (queryInCache) "PVR" else null,
                channelId
            )?.execute()
        } catch (e: Throwable) {
            Logger.debug(TAG, e.message)
            null
        }
        // Contents win over recordings: recordings are mapped only when the body has no contents
        // list. If both are missing, IndexedEpisodesList receives null.
        return if(response != null && response.isSuccessful) {
            Result(
                error = null,
                data = IndexedEpisodesList (
                    response.body()?.contents?.map {
                        IndexedEpisode().also { episode ->
                            episode.content = it.toContent(connectionSettings, null)
                            // A missing index becomes 0, so several episodes can share index 0.
                            episode.index = it.index ?: 0
                        }
                    } ?: response.body()?.recordings?.map {
                        IndexedEpisode().also { episode ->
                            episode.recording = it.toRecording(null)
                            episode.index = it.index ?: 0
                        }
                    }
                ).apply {
                    // size is -1 when the body or its totalElements is missing, which tells
                    // callers apart from a real total of 0.
                    this.size = response.body()?.totalElements ?: -1
                }
            )
        } else {
            toErrorResult(response?.code() ?: -1, response?.errorBody())
        }
    }

    companion object {
        private const val TAG = "ContentApiClient"

        /**
         * Shared exception path for the request methods. It logs the message and builds a Result
         * with status -1, error code -1 and no ContentError, passing the throwable as the last
         * argument.
         */
        @JvmStatic
        fun <T> errorResult(e: Throwable): Result<ContentError, T> {
            Logger.debug(TAG, e.message)
            return Result(-1, (-1).toShort(), null, null, e)
        }
    }

    /**
     * The call must already have been executed. Missing totals become 0, and a missing contents
     * list gives a null list inside the page rather than an error.
     */
    fun toPagedContentResult(response: Response<ContentsResponseDto>): Result<ContentError, PagedContentList> = if (response.isSuccessful) {
        val contentList = response.body()?.contents?.map { content ->
            content.toContent(
                connectionSettings,
                null
            )
        }
        val pagedContentList = PagedContentList(
            totalElements = response.body()?.totalElements ?: 0,
            totalPages = response.body()?.totalPages ?: 0,
            list = contentList
        )
        Result(null, pagedContentList)
    } else {
        toErrorResult(response.code(), response.errorBody())
    }

    /**
     * Maps the HTTP status to a ContentError, for example 404 gives NOT_FOUND, and any unlisted
     * status, including -1 or 302, gives GENERIC_ERROR. A 200 status gives a null ContentError.
     */
    fun <T> toErrorResult(responseStatus: Int, responseErrorBody: ResponseBody?): Result<ContentError, T> {
        val error = when(responseStatus) {
            200 -> null
            400 -> ContentError.BAD_REQUEST
            401 -> ContentError.UNAUTHORIZED
            403 -> ContentError.FORBIDDEN
            404 -> ContentError.NOT_FOUND
            500 -> ContentError.INTERNAL_SERVER_ERROR
            else -> ContentError.GENERIC_ERROR
        }

        // -1 when there is no error body or it cannot be parsed
        val responseError: Short = runCatching { responseErrorBody?.let { Gson().fromJson(it.string(), GenericResponseDto::class.java).error } }.getOrNull() ?: -1
        Logger.debug(TAG, responseErrorBody?.toString())

        // The status and the server's error code are both kept, so callers can tell "no response"
        // (-1) apart from a real HTTP status.
        return Result(responseStatus, responseError, error, null, null)
    }

    /**
     * Read from the provider on every request, so a partition change applies to the next call
     * without rebuilding this client.
     */
    fun getPartitionId() = partitionProvider.getPartitionName()
}
