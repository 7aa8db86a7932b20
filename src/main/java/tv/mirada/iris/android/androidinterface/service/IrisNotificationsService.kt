/*
 * Keeps the signed-in user's notification list and push-topic state, fed by a synchronous API
 * client, an async push data source, unified polling updates and dynamic configuration. Every
 * change replaces the notificationsData snapshot with a copy while holding this instance's
 * monitor, recounts the badge and hands follow-up work to the background executor. A subscription
 * is attempted only once there is a session, push is enabled, the async preload has run and any
 * required external token is present. A successful subscription then reconciles topics one by one
 * through the async source. Failed subscriptions and unfinished topic work are retried by
 * scheduled tasks driven by backoff calculators, which are reset whenever a fresh attempt starts.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.notifications.IrisNotificationsApiClient
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationListUpdate
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.IrisNotificationSerializer
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculator
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener

import unnamed.LockedRunnable
import unnamed.MessagingConfigTask
import unnamed.ServiceAction
import unnamed.ServiceTokenAction

/**
 * Shared state is guarded by synchronizing on this instance; the inner tasks and the async topic
 * callbacks lock the same monitor, so they serialize with the public methods.
 */
class IrisNotificationsService(
    val syncDataSource: IrisNotificationsApiClient,
    val asyncDataSource: IrisNotificationsRepository.AsyncDataSource,
    val serializer: IrisNotificationSerializer,
    val languageProvider: Iso3CodeLanguageProviderImpl,
    val executor: BackgroundTasksService,
    val clock: Clock,
    val subscriptionBackoff: BackoffPolicyDelayCalculatorImpl,
    val topicsBackoff: BackoffPolicyDelayCalculatorImpl,
    val irisConfiguration: DynamicConfigurationService
) : Service("IrisNotificationsService", 0), IrisNotificationsRepository, DataSourceObserver,
        UserSessionBasedService, RetrofitService, IrisNotificationsRepository.IrisNotificationsReceiver,
        ServiceNotificationListener {

    /**
     * Replaced whole through copy rather than changed in place, so a reader that grabs the
     * reference sees one consistent snapshot.
     */
    @JvmField
    var notificationsData: IrisNotificationsData = IrisNotificationsData()

    /**
     * Assigned in setPollingService; loadFromCache uses it when the cache read fails, and reaching
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var dataSourceUpdater: DataSourceUpdater<*>

    /**
     * While false, trySubscription logs and cancels instead of subscribing.
     */
    var hasSession: Boolean = false

    /**
     * While false, NOTIFICATION_SUBSCRIPTIONS modules from polling are parked in
     * pendingSubscriptionsModule rather than attempted.
     */
    var asyncDataPreloadExecuted: Boolean = false

    /**
     * Mirrors the PUSH_ENABLED dynamic configuration and changes only in onServiceNotification;
     * while false, update ignores every polling module.
     */
    var pushEnabled: Boolean = false

    /**
     * Holds the latest parked subscriptions module, a later one overwriting an earlier; while
     * non-null, isSubscriptionRequired reports true.
     */
    var pendingSubscriptionsModule: Module? = null

    /**
     * One reusable task instance, cancelled and rescheduled rather than recreated.
     */
    val subscriptionTask = SubscriptionTask()

    /**
     * True only while SubscriptionTask is inside trySubscription, so a retry does not reset the
     * backoff it is advancing or cancel the task that is running it.
     */
    private var subscriptionRetryRunning = false

    val topicsRegistrationTask = TopicsRegistrationTask()

    /**
     * These strings are the same map keys that update reads and that loadFromCache asks the
     * updater to refresh.
     */
    override fun getSubscribedKeys(): Set<String> = setOf("PROMOTIONAL_NOTIFICATIONS",
            "NOTIFICATION_SUBSCRIPTIONS")

    override fun loadFromCache() {
        logMessage("Reading data from cache...")

        val notificationsData = serializer.load(FILE_NAME)
        // The in-memory external token wins over the cached one because it may have been set
        // before the cache was read; for example a current token "abc" survives any cached value,
        // while a null or blank current token lets the cached one stand.
        notificationsData?.let { loadedNotificationsData ->
            val externalToken = this.notificationsData.externalToken
            this.notificationsData = loadedNotificationsData

            if (externalToken != null && externalToken.isNotBlank())
                this.notificationsData = this.notificationsData.copy(externalToken = externalToken)
            Logger.debug(tag, "Notifications information read from cache")
        } ?: run {
            Logger.warning(tag, "Notifications information could not be read from cache")
            dataSourceUpdater.updateKey("PROMOTIONAL_NOTIFICATIONS")
            dataSourceUpdater.updateKey("NOTIFICATION_SUBSCRIPTIONS")
        }

    }

    override fun update(updatedModules: Map<*, *>) {
        logMessage("UP update [hasSession=$hasSession modules=${updatedModules}]")
        // Modules that arrive while push is disabled are dropped, not parked, so they are not
        // replayed when push is later enabled.
        if (!pushEnabled) return

        (updatedModules["PROMOTIONAL_NOTIFICATIONS"] as Module?)?.let { module ->
            val notificationUpdate = module.key?.let { syncDataSource.fetchNotificationUpdate(it) }
            notificationUpdate?.let {
                logMessage("Notifications update received from Unified Polling: $it")
                executor.execute(MessagingConfigTask(3, this, it, module))
            }
        }

        (updatedModules["NOTIFICATION_SUBSCRIPTIONS"] as Module?)?.let {
            // Locking makes the preload check and the choice between attempting and parking one
            // step relative to other state changes.
            synchronized(this) {
                logMessage("Subscriptions update received from Unified Polling: $it, hasSession=$hasSession")
                if (asyncDataPreloadExecuted) {
                    trySubscription(it)
                } else {
                    pendingSubscriptionsModule = it
                }
            }
        }
    }

    override fun onServiceNotification(serviceName: String, type: String) {
        if (type == NotificationTypes.DynamicConfiguration.type) {
            synchronized(this) {
                val enabled = irisConfiguration.hasConfiguration(IrisDynamicConfigurationKey.PUSH_ENABLED)
                logMessage("Running update configuration [enabled=$enabled hasSession=$hasSession asyncDataPreloadExecuted=$asyncDataPreloadExecuted]")
                // Only a change in the flag acts, so repeated notifications with the same value do
                // nothing; disabling just switches the async source off without unsubscribing any
                // topics.
                if (pushEnabled != enabled) {
                    pushEnabled = enabled
                    asyncDataSource.enable(pushEnabled)
                    if (pushEnabled && hasSession && asyncDataPreloadExecuted) {
                        trySubscription()
                    }
                }
            }
        }
    }

    override fun setBaseUrl(baseUrl: String) {
        syncDataSource.setBaseUrl(baseUrl)
    }

    override fun onUserLoggedIn(user: User) {
        executor.execute(LockedRunnable(this, user, 2))
    }

    override fun onUserSessionRemoved() {
        executor.execute(ServiceAction(this, 3))
    }

    fun onResume() {
        executor.execute(ServiceAction(this, 4))
    }

    override fun setPollingService(updater: UnifiedPollingService) {
        dataSourceUpdater = updater
    }

    override fun onProfileChanged(profile: Profile) {
        syncDataSource.onProfileChanged(profile)
        asyncDataSource.onProfileChanged(profile)
    }

    /**
     * The new notification is placed first so that groupBy followed by first keeps it over a
     * stored copy with the same id; a null groupId never matches, so ungrouped notifications are
     * never displaced by the group rule. The timestamp works as an expiry, so a new notification
     * already past it is dropped too.
     */
    override fun onNewNotification(notification: IrisNotification) = synchronized(this) {
        val now = clock.currentTimeMillis()
        // Other notifications of the new one's group are replaced, expired ones dropped, one kept per id
        val validNotifications =
                listOf(notification)
                        .plus(notificationsData.notifications)
                        .asSequence()
                        .filterNot { it.id != notification.id && it.groupId != null && it.groupId == notification.groupId }
                        .filter { it.timestamp.time > now }
                        .groupBy { it.id }
                        .values
                        .map { it.first() }
                        .toList()
        notificationsData = notificationsData.copy(notifications = validNotifications)
        updateBadgeCounter()
        postNotificationsUpdate()
        executor.execute(ServiceAction(this, 2))
    }

    /**
     * loadNotifications does not lock on its own, so this wrapper holds the monitor for the whole
     * fetch and merge.
     */
    @Synchronized
    override fun syncNotifications(): Result<*, *> = loadNotifications()

    override fun setExternalToken(token: String) {
        executor.execute(ServiceTokenAction(this, token, 1))
    }

    override fun getNotificationsData(): IrisNotificationsData = notificationsData

    /**
     * Only opened changes, which the badge count ignores; an unknown id changes nothing, yet the
     * background action and update are still issued.
     */
    override fun markNotificationRead(id: String) = synchronized(this) {
        val updatedNotifications = notificationsData.notifications.map {
            if (id == it.id)
                it.copy(opened = true)
            else
                it
        }
        notificationsData = notificationsData.copy(notifications = updatedNotifications)
        executor.execute(ServiceTokenAction(this, id, 0))
        updateBadgeCounter()
        postNotificationsUpdate()
    }

    /**
     * Setting viewed and dismissed on every item brings the badge count to zero in
     * updateBadgeCounter.
     */
    override fun markAllNotificationsRead() = synchronized(this) {
        val updatedNotifications = notificationsData.notifications.map {
            it.copy(viewed = true, dismissed = true, seen = true)
        }
        notificationsData = notificationsData.copy(notifications = updatedNotifications)
        executor.execute(ServiceAction(this, 1))
        updateBadgeCounter()
        postNotificationsUpdate()
    }

    override fun requestNotifications(): Result<*, IrisNotificationsData> = synchronized(this) {
        val result = loadNotifications()
        // On success this returns the merged snapshot; on failure it passes on only the error.
        if (result.isSuccess) Result(null, notificationsData) else Result(result.error, null)
    }

    /**
     * Only when some notification still counts on the badge, so that listeners redrawing on the
     * update this posts don't dismiss again.
     */
    override fun dismissNotifications() {
        // The lock covers only this read; markAllNotificationsRead takes it again on its own.
        val pending = synchronized(this) { notificationsData.notifications.any { !it.viewed || !it.dismissed } }
        if (pending) markAllNotificationsRead()
    }

    /**
     * An unknown id leaves the list unchanged; the update is still posted.
     */
    override fun deleteNotification(notificationId: String) = synchronized(this) {
        notificationsData = notificationsData.copy(notifications = notificationsData.notifications.filterNot { it.id == notificationId })
        updateBadgeCounter()
        postNotificationsUpdate()
    }

    /**
     * The file is deleted outside the lock; only the external token is kept, so a later
     * subscription can still use it.
     */
    fun clearCache() {
        serializer.delete(FILE_NAME)

        synchronized(this) {
            notificationsData = IrisNotificationsData(externalToken = notificationsData.externalToken)
        }
    }

    fun loadNotifications(module: Module? = null): Result<*, *> {
        logMessage("Retrieving notifications from sync data source....")

        // The hardware id saved by performSubscription identifies the device to the fetch, and it
        // may still be null before any subscription.
        val notificationsResult = syncDataSource.fetchNotificationsData(notificationsData.hardwareNotificationId)
        (notificationsResult.takeIf { it.isSuccess }?.success as IrisNotificationsData?)?.let { newNotificationsData ->
            val now = clock.currentTimeMillis()
            // The server's badgeCount is copied here, but updateBadgeCounter immediately
            // recomputes it from the merged list.
            val validNotifications = newNotificationsData.notifications.filter { it.timestamp.time > now }
            notificationsData =
                    notificationsData.copy(
                            subscriptionId = newNotificationsData.subscriptionId,
                            badgeCount = newNotificationsData.badgeCount,
                            notifications = mergeNotificationsStatus(validNotifications, notificationsData.notifications)
                    )
            updateBadgeCounter()
            executor.execute(ServiceAction(this, 2))
            postNotificationsUpdate(module)
            return Result(null, notificationsData)
        }

        logMessage("Error retrieving notifications: ${notificationsResult.error}")
        // A failure is returned unchanged and schedules no retry, unlike a failed subscription.
        return notificationsResult
    }

    /**
     * Called from trySubscription, so it runs under the monitor. A success result with a null
     * payload falls through to the failure path.
     */
    fun performSubscription(module: Module? = null) {
        val subscriptionResult = syncDataSource.fetchSubscriptions(notificationsData.externalToken)
        if (subscriptionResult.isSuccess) {
            subscriptionResult.success?.let {
                val newNotificationsData = it as IrisNotificationsData

                notificationsData = notificationsData.copy(
                        language = newNotificationsData.language,
                        topics = newNotificationsData.topics,
                        hardwareNotificationId = newNotificationsData.hardwareNotificationId,
                        topicsToUnsubscribe = newNotificationsData.topicsToUnsubscribe
                )
                postNotificationsUpdate(module)
                // Pending topic retries are stopped before the new topic list is reconciled, so
                // they work from fresh state.
                stopTopicsRetries()
                manageTopicSubscriptions()
                return
            }
        }
        logMessage("Subscription failed!!")
        // Only attempts without a polling module schedule a retry; attempts carrying a module from
        // update do not.
        if (module == null) {
            logMessage("Scheduling subscription retry...")
            scheduleRetry("doSubscribe", subscriptionBackoff, subscriptionTask)
        }
    }

    /**
     * Example: topics [a,b], subscribedTopics [b,c], topicsToUnsubscribe [] unsubscribes c and
     * subscribes a. The async callbacks update state under the monitor only on success, so a
     * failed topic stays pending for the next pass.
     */
    fun manageTopicSubscriptions() {
        logMessage(
                """
                Manage topics subscriptions:
                topics=${notificationsData.topics}
                subscribedTopics=${notificationsData.subscribedTopics}
                topicsToUnsubscribe=${notificationsData.topicsToUnsubscribe}
                """
        )

        // Subscribed topics no longer wanted, followed by the pending un-subscriptions
        val topicsToUnsubscribe: List<String> = synchronized(this) {
            val currentData = notificationsData
            currentData.subscribedTopics.filter {
                !notificationsData.topics.contains(it)
            }.plus(currentData.topicsToUnsubscribe)
        }
        logMessage("Unsubscribing topics: $topicsToUnsubscribe")
        topicsToUnsubscribe.forEach { topic ->
            asyncDataSource.unsubscribe(topic) { error ->
                logMessage("Did unsubscribe topic $topic work? $error")

                if (error == null) {
                    synchronized(this) {
                        notificationsData = notificationsData.copy(
                                topicsToUnsubscribe = notificationsData.topicsToUnsubscribe.minus(topic),
                                subscribedTopics = notificationsData.subscribedTopics.minus(topic)
                        )
                    }
                }
            }
        }
        // Computed after the unsubscribe requests are issued, from whatever state their callbacks
        // have left by then.
        val topicsToSubscribe = synchronized(this) {
            notificationsData.topics.filter {
                !notificationsData.subscribedTopics.contains(it)
            }
        }
        logMessage("Subscribing topics: $topicsToSubscribe")
        topicsToSubscribe.forEach { topic ->
            asyncDataSource.subscribe(topic) { error ->
                logMessage("Did subscribe topic $topic work? $error")

                if (error == null) {
                    synchronized(this) {
                        // The guard keeps a topic from being listed twice when a callback repeats;
                        // new topics are prepended.
                        if (!notificationsData.subscribedTopics.contains(topic)) {
                            notificationsData =
                                    notificationsData.copy(subscribedTopics = listOf(topic).plus(notificationsData.subscribedTopics))
                        }
                    }
                }
            }
        }

        // The check runs as soon as the requests are issued, so it sees only callbacks that have
        // already run; anything still outstanding counts as pending and schedules another pass.
        if (!areTopicsSubscribed() || !areTopicsUnsubscribed()) {
            scheduleRetry("subscribeTopics", topicsBackoff, topicsRegistrationTask)
        } else {
            stopTopicsRetries()
            logMessage(
                    """
                Topics management finished:
                topics=${notificationsData.topics}
                subscribedTopics=${notificationsData.subscribedTopics}
                topicsToUnsubscribe=${notificationsData.topicsToUnsubscribe}
                """
            )
            postNotificationsUpdate()
        }
    }

    /**
     * True only when nothing is queued for unsubscription and every subscribed topic is still in
     * topics.
     */
    @Synchronized
    fun areTopicsUnsubscribed(): Boolean {
        if (notificationsData.topicsToUnsubscribe.isEmpty()) {
            val allUnsubscribed = notificationsData.topics.containsAll(notificationsData.subscribedTopics)
            logMessage("Pending topic un-subscriptions? $allUnsubscribed")
            if (allUnsubscribed) {
                return true
            }
        }
        return false
    }

    /**
     * True when both lists have the same size and every wanted topic is subscribed; for example
     * topics [a,b] with subscribedTopics [b,a] passes.
     */
    @Synchronized
    fun areTopicsSubscribed(): Boolean {
        if (notificationsData.topics.size == notificationsData.subscribedTopics.size) {
            val allSubscribed = notificationsData.subscribedTopics.containsAll(notificationsData.topics)
            logMessage("Pending topic subscriptions? $allSubscribed")
            if (allSubscribed) {
                return true
            }
        }

        return false
    }

    /**
     * A delay under 1000 ms schedules nothing, which ends the retries; otherwise the seconds are
     * truncated, so 2500 ms becomes 2 s.
     */
    fun scheduleRetry(method: String, backoff: BackoffPolicyDelayCalculator, task: BackgroundTask) {
        val millisTillRetry = backoff.delay()
        if (millisTillRetry >= 1000) {
            logMessage("Schedule $method retry, retryCount=${backoff.retryCount()}")
            executor.scheduleInSeconds((millisTillRetry / 1000).toInt(), task)
        }
    }

    fun stopTopicsRetries() {
        logMessage("Stop pending topics registration retries...")
        // Resetting the backoff makes the next cycle start again from its first delay.
        topicsBackoff.reset()
        topicsRegistrationTask.cancel(true)
    }

    @Synchronized
    fun trySubscription(module: Module? = null) {
        logMessage("Trying subscription with backend....")
        logMessage("Stop pending subscription retries...")
        // Outside a scheduled retry, pending retries are cleared even when a check below then
        // cancels the attempt, so a cancelled attempt leaves no retry scheduled.
        if (!subscriptionRetryRunning) {
            subscriptionBackoff.reset()
            subscriptionTask.cancel(true)
        }
        // Topic retries are always stopped, because a successful subscription reconciles topics
        // again.
        stopTopicsRetries()

        if (!hasSession) {
            logMessage("User not logged in, subscription cancelled.")
        } else if (!pushEnabled) {
            logMessage("Notifications disabled by configuration, subscription cancelled.")
        } else if (asyncDataSource.requiresExternalToken() && notificationsData.externalToken.isNullOrEmpty()) {
            logMessage("Missing external token, subscription cancelled.")
        } else {
            performSubscription(module)
        }
    }

    /**
     * The checks run in order and the first that holds returns true; none of them changes state.
     */
    fun isSubscriptionRequired(externalToken: String?): Boolean {
        logMessage("Checking if subscription with backend is required....")
        if (notificationsData.hardwareNotificationId.isNullOrEmpty()) {
            logMessage("Subscription required due to missing hardware notification id.")
            return true
        }
        // Both checks run under one lock so they see the same snapshot.
        val topicsNotSynchronized = synchronized(this) {
            !(areTopicsUnsubscribed() && areTopicsSubscribed())
        }
        if (topicsNotSynchronized) {
            logMessage("Subscription required due to topics not synchronized.")
            return true
        }
        if (notificationsData.language != languageProvider.upperCase) {
            logMessage("Subscription required due to language change.")
            return true
        }
        // The token is compared only when the async source needs one.
        if (asyncDataSource.requiresExternalToken() && notificationsData.externalToken != externalToken) {
            logMessage("Subscription required due to external token change.")
            return true
        }
        if (pendingSubscriptionsModule != null) {
            logMessage("Subscription required due to key NOTIFICATION_SUBSCRIPTIONS updated.")
            return true
        }
        return false
    }

    /**
     * Counts items that are neither viewed nor dismissed; for example, of three items where one is
     * viewed, one is dismissed and one is neither, the count is 1. It writes notificationsData
     * without locking itself, and its callers in this class call it while holding the monitor.
     */
    fun updateBadgeCounter() {
        val count = notificationsData.notifications.count { !it.viewed && !it.dismissed }

        logMessage("Updating badge counter to $count")
        notificationsData = notificationsData.copy(badgeCount = count)
        executor.execute(ServiceAction(this, 0))
    }

    /**
     * The fetched list decides membership and order; only seen is carried over from a stored item
     * with the same id, while every other flag comes from the server. A stored item missing from
     * the fetch is dropped.
     */
    private fun mergeNotificationsStatus(fetchedNotifications: List<IrisNotification>, storedNotifications: List<IrisNotification>): List<IrisNotification> {
        val existingNotifications = storedNotifications.associateBy { it.id }
        return fetchedNotifications.map { fetchedNotification ->
            val existingNotification = existingNotifications[fetchedNotification.id]

            existingNotification?.let {
                fetchedNotification.copy(seen = it.seen)
            } ?: fetchedNotification
        }
    }

    fun postNotificationsUpdate(module: Module? = null) {
        // The update is posted asynchronously through the executor, carrying the polling module if
        // there is one.
        executor.execute(LockedRunnable(this, module, 3))
    }

    // Classes

    inner class SubscriptionTask : BackgroundTask() {
        /**
         * The outer monitor makes setting the flag and the attempt one step; finally clears the
         * flag even if trySubscription throws.
         */
        override fun run() {
            synchronized(this@IrisNotificationsService) {
                subscriptionRetryRunning = true
                try {
                    trySubscription()
                } finally {
                    subscriptionRetryRunning = false
                }
            }
        }
    }

    inner class TopicsRegistrationTask : BackgroundTask() {
        /**
         * Reconciliation reschedules this same task through scheduleRetry until the topics match
         * or the backoff delay falls under a second.
         */
        override fun run() {
            manageTopicSubscriptions()
        }
    }

    /**
     * Results are untyped; the success payloads of fetchNotificationsData and fetchSubscriptions
     * are cast to IrisNotificationsData by the code above.
     */
    interface SyncDataSource : RetrofitService, UserSessionBasedService {
        fun fetchNotificationsData(hardwareNotificationId: String?): Result<*, *>

        /**
         * A null result is treated by update as meaning there is nothing to process.
         */
        fun fetchNotificationUpdate(key: String): IrisNotificationListUpdate?

        fun fetchNotifications(externalToken: String?): Result<*, *>

        fun fetchSubscriptions(externalToken: String?): Result<*, *>

        fun updateTopics(originalHardwareId: String?, topics: List<String>): Result<*, *>
    }

    companion object {
        /**
         * loadFromCache and clearCache both use this name with the serializer.
         */
        private const val FILE_NAME = "iris_notifications.data"
    }
}
