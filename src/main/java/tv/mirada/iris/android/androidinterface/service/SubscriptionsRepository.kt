package tv.mirada.iris.android.androidinterface.service

import java.util.TreeSet
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

interface SubscriptionsRepository : RetrofitService {

    fun getSubscribedChannels(): TreeSet<String>

    /**
     * Retrieves subscriptions without any filter.
     */
    fun fetchActiveSubscriptions(): Result<*, *>

    /**
     * @param serviceId Identifier of broadcast service
     */
    fun fetchBroadcastSubscriptions(serviceId: String): Result<*, *>


    /**
     * @param serviceIds Identifiers of services that provide VOD content
     */
    fun fetchVodSubscriptions(serviceIds: List<String?>): Result<*, *>


    /**
     * @param type type of subscriptions to be retrieved
     */
    fun fetchSubscriptionsByType(type: SubscriptionType?): Result<*, *>

    /**
     * @return type of [Result]
     */
    fun purchasePackage(operatorPackage: OperatorPackage): Result<*, *>
    fun removeListener(listener: ServiceListener)
    fun addListener(listener: ServiceListener): Boolean

    fun isChannelAvailable(channel: Channel?): Boolean
    /**
     * In SubscriptionsService a null channelId gives false. Before any list is loaded, every
     * non-null id counts as subscribed.
     */
    fun isChannelSubscribed2(channelId: String?): Boolean

    interface SubscriptionsDataSource : RetrofitService, UserSessionBasedService {
        /**
         * All filters default to null, so a call without arguments lists without filtering, as
         * fetchActiveSubscriptions does.
         */
        fun listUpgrades(serviceId: String? = null,
                         serviceIds: List<String?>? = null,
                         type: SubscriptionType? = null): Result<*, *>
    }
}
