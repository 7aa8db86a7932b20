package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.WhatsOnRequestParams
import tv.mirada.iris.android.androidinterface.comms.content.ContentApiClient
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.ContentList
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class ContentService(dataSource: ContentApiClient,
                     private val channelService: ChannelService?
                     ) : Service("ContentService"), RetrofitService, UserSessionBasedService {

    /**
     * This narrows the client to ContentsDataSource, so the constructor argument must implement
     * that interface.
     */
    private val dataSource: ContentsDataSource = dataSource

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    @Throws(ServiceException::class)
    fun fetchContentList(params: FilteredContentParams): ContentList? {
        val result = dataSource.getContents(params)

        // A null result and an unsuccessful one both become ServiceException with code -1. The
        // cause is the result's throwable, null when the result itself is null.
        if (null != result && result.isSuccessful()) {
            // A successful result may still carry null data, which is returned as a null list.
            return result.data as ContentList?
        } else {
            throw ServiceException(-1, result?.throwable)
        }
    }

    /**
     * The content with this id, with its deliveries up to [limits]; a successful result with a
     * null value when there is none.
     */
    fun getContent(contentId: String, limits: DeliveryLimitParams?): Result<*, *> =
        dataSource.searchContent(contentId, null, null, limits)

    /**
     * The seasons of a series, as a list of SeasonContent. The second argument only narrows which
     * of the series' deliveries the caller is after; the seasons are the same.
     */
    fun getSerie(seriesId: String, promotionId: String?): Result<*, *> =
        dataSource.getContentDetails(seriesId, seriesId)

    /**
     * The contents whose title or credits hold [query], narrowed to [filter] (ALL: every type),
     * first page; an unsuccessful search throws ServiceException.
     */
    @Throws(ServiceException::class)
    fun searchContents(query: String, filter: SearchFilter): ContentList? {
        val result = dataSource.getPagedContent(
            query, DeliveryLimitParams.DEFAULT, "", null,
            if (filter == SearchFilter.ALL) "" else filter.name, "false"
        )
        if (result.isSuccessful()) {
            return result.data as ContentList?
        }
        throw ServiceException(-1, result.throwable)
    }

    override fun onUserLoggedIn(user: User?) {
        dataSource.onUserLoggedIn(user)
    }

    override fun onProfileChanged(profile: Profile?) {
        dataSource.onProfileChanged(profile)
    }

    override fun setBaseUrl(baseUrl: String?) {
        dataSource.setBaseUrl(baseUrl)
    }

    companion object

    interface ContentsDataSource : RetrofitService, UserSessionBasedService {
        fun searchContent(id: String, type: String?, filter: String?, limits: DeliveryLimitParams?): Result<*, *>

        fun getBroadcasts(id: String, limits: DeliveryLimitParams, count: Int?, ordering: String, filter: String): Result<*, *>

        fun getContentDetails(firstId: String, secondId: String): Result<*, *>

        fun getContentsByIds(ids: ArrayList<*>, limits: DeliveryLimitParams?, ordering: String?, filter: String?): Result<*, *>

        fun getContents(params: FilteredContentParams): Result<*, *>?

        fun getPagedContent(id: String, limits: DeliveryLimitParams, ordering: String, count: Int?, filter: String, type: String): Result<*, *>

        fun getWhatsOn(params: WhatsOnRequestParams, channels: ChannelList?): Result<*, *>

        fun getChannelContent(query: String, filter: String, count: Int?, flag: Boolean): Result<*, *>

        fun getContentPage(id: String, limits: DeliveryLimitParams, ordering: String, offset: Int, count: Int, flag: Boolean): Result<*, *>
    }

    /**
     * toString gives the lowercase token, e.g. START_TIME prints "starttime", not the constant
     * name.
     */
    enum class ContentEntityOrdering constructor(private val value: String) {
        ALPHA("alpha"),
        CHANNEL("channel"),
        START_TIME("starttime"),
        NEAREST_TIME("nearesttime"),
        NEWEST("newest"),
        RATING("rating"),
        EPISODE("episode");

        override fun toString(): String {
            return value
        }
    }

    /**
     * Unlike ContentEntityOrdering, these constants print as their names.
     */
    enum class SearchFilter {
        BROADCAST, VOD, RECORDING, ALL
    }
}
