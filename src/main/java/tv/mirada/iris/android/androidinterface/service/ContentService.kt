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
                     private val channelService: ChannelService
                     ) : Service("ContentService"), RetrofitService, UserSessionBasedService {

    /**
     * This narrows the client to ContentsDataSource, so the constructor argument must implement
     * that interface.
     */
    private val dataSource: ContentsDataSource = dataSource

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    fun fetchContentList(params: FilteredContentParams?): ContentList? {
        val result = dataSource.getContents(params)

        // A null result and an unsuccessful one both become ServiceException with code -1. The
        // error is null when the result itself is null.
        if (null != result && result.isSuccessful()) {
            // A successful result may still carry null data, which is returned as a null list.
            return result.data as ContentList?
        } else {
            throw ServiceException(-1, result?.error)
        }
    }

    override fun setUser(user: User?) {
        dataSource.setUser(user)
    }

    override fun onProfileChanged(profile: Profile?) {
        dataSource.onProfileChanged(profile)
    }

    override fun setBaseUrl(baseUrl: String?) {
        dataSource.setBaseUrl(baseUrl)
    }

    companion object

    interface ContentsDataSource : RetrofitService, UserSessionBasedService {
        fun getContent(id: String?, type: String?, filter: String?, limits: DeliveryLimitParams?): Result

        fun getContentsForId(id: String?, limits: DeliveryLimitParams?, count: Int?, ordering: String?, filter: String?): Result

        fun getContentByIds(firstId: String?, secondId: String?): Result

        fun getContentsByIds(ids: ArrayList<String>?, limits: DeliveryLimitParams?, ordering: String?, filter: String?): Result

        fun getContents(params: FilteredContentParams?): Result?

        fun getContentsPage(id: String?, limits: DeliveryLimitParams?, ordering: String?, count: Int?, filter: String?, type: String?): Result

        fun getWhatsOn(params: WhatsOnRequestParams?, channels: ChannelList?): Result

        fun searchContents(query: String?, filter: String?, count: Int?, flag: Boolean): Result

        fun getContentsRange(id: String?, limits: DeliveryLimitParams?, ordering: String?, offset: Int, count: Int, flag: Boolean): Result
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
