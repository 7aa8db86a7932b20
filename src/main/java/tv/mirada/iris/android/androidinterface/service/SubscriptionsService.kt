/*
 * Keeps the user's active SubscriptionsActive in memory, mirrored to the serializer under a
 * per-user cacheKey, and answers channel checks from it. Polling updates for
 * PERSONAL_ACTIVE_CHANNELS are parked in activeChannelsModule and start refreshTask. Once a
 * fetched result passes through onActiveSubscriptionsFetched and replaceSubscriptions writes it to
 * the cache, the parked module goes back to dataSourceUpdater.updateModule; replacing with null
 * clears the cache and re-requests the key instead. The object monitor guards subscriptions, while
 * lock guards activeChannelsModule and dataSourceUpdater, and replaceSubscriptions takes them in
 * that order. init registers with userService so its notifications reach onNotification.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Arrays
import java.util.HashMap
import java.util.TreeSet
import org.apache.commons.lang3.StringUtils
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsApiClient
import tv.mirada.iris.android.androidinterface.comms.subscriptions.SubscriptionsError
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.SubscriptionsActive
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import unnamed.PurchaseRefreshTask

/**
 * Local registry of channel subscriptions, retrieved from the backend.
 *
 * <p>
 * Channel availability is checked together with [ChannelService].
 */
class SubscriptionsService(
    val userService: UserService,
    val backgroundTasksService: BackgroundTasksService,
    val channelService: ChannelService?,
    serializer: SubscriptionsActiveSerializer,
    subscriberChangedMessageSender: DeviceRepository?,
    val apiClient: SubscriptionsApiClient
) :
    Service("SubscriptionsService"),
    ServiceListener,
    DataSourceObserver,
    UserSessionBasedService,
    SubscriptionsRepository {

    /**
     * Holds a NullDataSourceUpdater until setPollingService installs the polling service.
     */
    var dataSourceUpdater: DataSourceUpdater<*>
    val serializer: Serializer<SubscriptionsActive>
    val subscriberChangedMessageSender: SubscriberChangedMessageSender?
    val subscriptionCheckEnabled: Boolean

    var subscriptions: SubscriptionsActive? = null
    /**
     * One shared task instance, run by update and scheduled after a successful purchase.
     */
    val refreshTask = PurchaseRefreshTask(this, 8)
    /**
     * Guards activeChannelsModule and dataSourceUpdater, separately from the monitor used by the
     * synchronized methods.
     */
    val lock = Any()
    /**
     * Holds at most one pending module between update and a successful cache write.
     */
    var activeChannelsModule: Module? = null

    init {
        dataSourceUpdater = NullDataSourceUpdater<Any>()
        this.serializer = serializer
        this.subscriberChangedMessageSender = subscriberChangedMessageSender
        // While this is true, isChannelSubscribed2 consults the subscription list instead of
        // allowing every channel.
        this.subscriptionCheckEnabled = true
    }

    override fun init() {
        userService.addListener(this)
    }

    override fun setBaseUrl(baseUrl: String) {
        apiClient.setBaseUrl(baseUrl)
    }

    /**
     * The cache is read only when cacheKey passes StringUtils.isNotEmpty. Without a cached list, the
     * pending module is dropped and the key is requested again.
     */
    override fun loadFromCache() {
        // With no current user the key is empty, so nothing is read and subscriptions keeps its
        // previous value.
        val cacheKey = cacheKey
        if (StringUtils.isNotEmpty(cacheKey)) {
            subscriptions =
                serializer.read(cacheKey) as SubscriptionsActive?
        }
        Logger.debug(SERVICE_NAME, "asyncDataPreload, cached data: $subscriptions")
        if (subscriptions == null) {
            clearActiveChannelsModule()
        }
        // Type 909 is posted whether or not cached data was found.
        postNotification(ServiceNotification(this, 909))
    }

    override fun onNotification(notification: ServiceNotification) {
        // Any type 400 notification drops the loaded subscriptions; if none are loaded,
        // replaceSubscriptions does nothing.
        if (notification.type == 400) {
            replaceSubscriptions(null)
        }
    }

    override fun onUserLoggedIn(user: User) {
        apiClient.onUserLoggedIn(user)
    }

    /**
     * Only forwards to apiClient; the cached subscriptions stay until a type 400 notification or
     * refresh.
     */
    override fun onUserSessionRemoved() {
        apiClient.onUserSessionRemoved()
    }

    override fun onProfileChanged(profile: Profile?) {
        apiClient.onProfileChanged(profile)
    }

    fun refresh() {
        replaceSubscriptions(null)
    }

    /**
     * Cache storage key that depends on current user information.
     */
    val cacheKey: String
        get() {
            val user = userService.currentUser
            if (user != null) {
                // Example: user id a@b c becomes _a@b c, and each character outside letters,
                // digits, dot and hyphen turns into an underscore, giving
                // SubscriptionsService.active-usr__a_b_c.
                return KEY + USR_PREFIX +
                        Regex(REGEX_STORAGE_KEY).replace(CHR_UNDERSCORE + user.id, CHR_UNDERSCORE)
            }
            return ""
        }

    @Synchronized
    override fun isChannelSubscribed2(channelId: String?): Boolean {
        // Returns false for a null id, true for any id while no list is loaded, and otherwise
        // checks channelIds; with channelIds [c1], c2 gives false.
        val isSubscribed =
            !subscriptionCheckEnabled || channelId != null && (subscriptions == null || subscriptions!!.channelIds.contains(channelId))
        Logger.debug(SERVICE_NAME, "isChannelSubscribed($channelId)? $isSubscribed")
        return isSubscribed
    }

    fun clearActiveChannelsModule() {
        synchronized(lock) {
            activeChannelsModule = null
            // Asks the updater to fetch the key again, since the parked module is discarded.
            dataSourceUpdater.updateKey(PERSONAL_ACTIVE_CHANNELS)
        }
    }

    @Synchronized
    fun replaceSubscriptions(subscriptions: SubscriptionsActive?) {
        // Compares by identity, so an equal but distinct list is still logged and rewritten.
        if (this.subscriptions !== subscriptions) {
            Logger.debug(
                SERVICE_NAME,
                "Replacing subscriptions lists, new list: $subscriptions"
            )
            Logger.debug(
                SERVICE_NAME,
                "Replacing subscriptions lists, old list: " + this.subscriptions
            )
            this.subscriptions = subscriptions

            // For null the serializer is cleared. Otherwise the list is written only under a key
            // passing StringUtils.isNotEmpty, and shouldUpdate takes the write's result.
            val shouldUpdate: Boolean = if (subscriptions == null) {
                serializer.clear()
                true
            } else {
                val cacheKey = cacheKey
                if (StringUtils.isNotEmpty(cacheKey)) {
                    serializer.write(this.subscriptions, cacheKey)
                } else {
                    false
                }
            }
            // A null list drops any parked module. A list that was written releases the module to
            // the updater and resets the field, so update can park the next one.
            if (this.subscriptions == null) {
                clearActiveChannelsModule()
            } else if (shouldUpdate) {
                synchronized(lock) {
                    if (activeChannelsModule != null) {
                        dataSourceUpdater.updateModule(
                            PERSONAL_ACTIVE_CHANNELS,
                            activeChannelsModule!!
                        )
                        activeChannelsModule = null
                    }
                }
            }
        }
    }

    @Synchronized
    override fun getSubscribedChannels(): TreeSet<String> {
        // Returns a new sorted copy of subscriptionIds, empty when nothing is loaded, so callers
        // cannot change the stored list through it.
        val channels = TreeSet<String>()
        if (subscriptions != null) {
            channels.addAll(subscriptions!!.subscriptionIds)
        }
        return channels
    }

    override fun getSubscribedKeys(): Set<String> =
        setOf(PERSONAL_ACTIVE_CHANNELS)

    override fun update(updatedModules: Map<*, *>) {
        synchronized(lock) {
            // A module that arrives while one is already parked is ignored, so refreshTask is not
            // queued again until replaceSubscriptions or clearActiveChannelsModule empties the
            // slot.
            val moduleUpdates = updatedModules[PERSONAL_ACTIVE_CHANNELS] as Module?
            if (moduleUpdates != null && activeChannelsModule == null) {
                activeChannelsModule = moduleUpdates
                backgroundTasksService.execute(refreshTask)
            }
        }
    }

    override fun setPollingService(updater: UnifiedPollingService) {
        synchronized(lock) {
            this.dataSourceUpdater = updater
        }
    }

    /**
     * Retrieves subscriptions without any filter.
     */
    override fun fetchActiveSubscriptions(): Result<*, *> {
        // All listUpgrades arguments stay at their null defaults.
        return apiClient.listUpgrades()
    }

    /**
     * Requests the active subscriptions from the backend.
     */
    fun requestActiveSubscriptions(): Result<*, *> {
        // Unlike fetchActiveSubscriptions, this calls the Retrofit service directly and parses the
        // response with parseActive.
        val apiClient = this.apiClient
        // An empty identityToken returns MISSING_MANDATORY_PARAMETER without a request. Any
        // throwable from the request or parsing becomes a Result through fromThrowable.
        return try {
            if (apiClient.identityToken == "") {
                Result<SubscriptionsError, Any>(SubscriptionsError(SubscriptionsError.Type.MISSING_MANDATORY_PARAMETER, null), null)
            } else {
                val response = apiClient.retrofitService.requestActive(apiClient.headers, apiClient.identityToken).execute()
                apiClient.parseActive(response)
            }
        } catch (e: Throwable) {
            apiClient.fromThrowable<Any>(e)
        }
    }

    interface SubscriberChangedMessageSender {
        fun onSubscriberChanged()
    }

    companion object {
        private const val KEY = "SubscriptionsService.active-"
        private const val USR_PREFIX = "usr_"
        private const val SERVICE_NAME = "SubscriptionsService"

        private const val PERSONAL_ACTIVE_CHANNELS = "PERSONAL_ACTIVE_CHANNELS"

        /**
         * Matches any single character other than ASCII letters, digits, dot and hyphen.
         */
        private const val REGEX_STORAGE_KEY = "[^a-zA-Z0-9.-]"
        private const val CHR_UNDERSCORE = "_"
    }


    /**
     * Retrieves available vod subscriptions from backend.
     *
     * @param svodServiceIds services that provide VOD content to user
     * @return type of [Result]
     */
    override fun fetchVodSubscriptions(svodServiceIds: List<String?>): Result<*, *> {
        return apiClient.listUpgrades(serviceIds = svodServiceIds, type = SubscriptionType.VOD)
    }

    /**
     * Retrieves subscriptions for a specific broadcast service from backend.
     *
     * @param broadcastServiceId service that provides broadcast content to user
     * @return type of [Result]
     */
    override fun fetchBroadcastSubscriptions(broadcastServiceId: String): Result<*, *> {
        // The service id is passed as the first parameter, serviceId, while serviceIds stays null.
        return apiClient.listUpgrades(broadcastServiceId, type = SubscriptionType.BROADCAST)
    }

    /**
     * Retrieves subscriptions for a specific subscription type from backend.
     *
     * @param type Type of subscription to lookup for
     * @return type of [Result]
     */
    override fun fetchSubscriptionsByType(type: SubscriptionType?): Result<*, *> {
        return apiClient.listUpgrades(type = type)
    }

    /**
     * Purchases an operator package and schedules a refresh of the active subscriptions.
     * @param operatorPackage subscription package to buy
     * @return type of [Result]
     */
    override fun purchasePackage(operatorPackage: OperatorPackage): Result<*, *> {
        val apiClient = this.apiClient
        val result: Result<*, *> = try {
            if (apiClient.identityToken == "") {
                Result<SubscriptionsError, Any>(SubscriptionsError(SubscriptionsError.Type.MISSING_MANDATORY_PARAMETER, null), null)
            } else {
                // Null attributes become an empty map; the cast is unchecked, so a map with other
                // key or value types passes here.
                val parameters = operatorPackage.attributes as Map<String, String>? ?: HashMap()
                val response = apiClient.retrofitService.requestUpgrade(
                    apiClient.headers,
                    apiClient.identityToken,
                    apiClient.languageProvider.upperCase,
                    operatorPackage.name,
                    parameters
                ).execute()
                apiClient.parseUpgrade(response)
            }
        } catch (e: Throwable) {
            apiClient.fromThrowable<Any>(e)
        }

        // Only a successful result schedules refreshTask with delay 5 and notifies
        // subscriberChangedMessageSender when one is present; errors, including caught throwables,
        // return without either.
        if (result.isSuccess()) {
            backgroundTasksService.scheduleDelayed(refreshTask, 5)
            subscriberChangedMessageSender?.onSubscriberChanged()
        }

        return result
    }

    /**
     * False for a null channel, a missing channelService, a channel that channelService does not
     * allow, or a channel that isChannelSubscribed2 rejects.
     */
    override fun isChannelAvailable(channel: Channel?): Boolean =
            channel != null && channelService?.isChannelAllowed(channel.id) == true && isChannelSubscribed2(channel.id)

    /**
     * Processes a fetched active subscriptions result.
     *
     *
     * Modifies data cache.
     */
    fun onActiveSubscriptionsFetched(result: Result<*, *>) {
        // A result without data returns here, leaving the cache unchanged and posting nothing.
        val activeSubscriptions = result.data as SubscriptionsActive? ?: return

        val oldSubscriptionIds = (subscriptions?.subscriptionIds?.toTypedArray() ?: emptyArray<String>())

        // Order matters: old [a, b] and new [b, a] count as changed, and with nothing loaded
        // before, an empty new list counts as unchanged.
        val subscriptionsChanged = Arrays.equals(activeSubscriptions.subscriptionIds.toTypedArray(), oldSubscriptionIds)
                .not()

        replaceSubscriptions(activeSubscriptions)

        if (subscriptionsChanged) {
            postNotification(ServiceNotification(this, 911))
        }

        // Type 910 follows every applied result, after 911 when the ids changed.
        postNotification(ServiceNotification(this, 910))
    }
}
