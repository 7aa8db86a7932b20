package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.android.androidinterface.model.User

/**
 * Placed on the interface, this suppression also covers its members and the nested interfaces.
 */
@Suppress("MemberVisibilityCanBePrivate")
/**
 * Provide and manage the IrisNotifications data repositories.
 */
interface IrisNotificationsRepository {

    /** Synchronize the notifications. */
    fun syncNotifications(): Result<*, *>

    /** Mark the notification having id [notificationId] as read. */
    fun markNotificationRead(notificationId: String): Unit

    /** Mark all notifications as read. */
    fun markAllNotificationsRead(): Unit

    /** Get the current Iris Notifications data. */
    fun getNotificationsData(): IrisNotificationsData

    /** Request the notifications from the platform again; the data on success, the error else. */
    fun requestNotifications(): Result<*, IrisNotificationsData>

    /** Dismiss every notification from the badge count (they have been shown). */
    fun dismissNotifications(): Unit

    /** Delete the notification having id [notificationId] from the list. */
    fun deleteNotification(notificationId: String): Unit

    /**
     * Notifications arrive here one at a time. The external token is set separately through
     * setExternalToken and is not passed with each message.
     */
    interface IrisNotificationsReceiver {

        /** To be invoked on every received notification. */
        @Suppress("unused")
        fun onNewNotification(message: IrisNotification)

        /** Set the external token of the receiver; by default it is passed to onTokenReceived. */
        fun setExternalToken(token: String) = onTokenReceived(token)

        /** To be invoked on every new external token; receivers that don't need it ignore it. */
        fun onTokenReceived(token: String) {}
    }

    /** Asynchronous notifications data source. */
    interface AsyncDataSource: UserSessionBasedService {

        /** Set the service used to access the notifications data: it receives the notifications. */
        fun setNotificationsService(notificationsService: IrisNotificationsService) = registerReceiver(notificationsService)

        /** Register the service that receives the notifications and the external token. */
        fun registerReceiver(receiver: IrisNotificationsService) {}

        /** Whether delivering a notification blocks the caller. */
        fun isBlocking(): Boolean = false

        /** Whether notifications that arrive while disabled are kept across restarts. */
        fun isPersistent(): Boolean = false

        /** Unsubscribe from every topic of [topics]. */
        fun unsubscribeAll(topics: MutableList<String>) = topics.forEach { unsubscribe(it) {} }

        /** The logged-in user changed. */
        fun onUserChanged(user: User) {}

        override fun onUserLoggedIn(user: User?) {
            user?.let { onUserChanged(it) }
        }

        /** Subscribe to a notifications topic; the callback gets null on success, the failure otherwise. */
        fun subscribe(topic: String, f: (Exception?) -> Unit)

        /** Unsubscribe the callback from a notification topic. */
        fun unsubscribe(topic: String, f: (Exception?) -> Unit)

        /** Enable or disable the delivery of push notifications. */
        fun enable(enabled: Boolean)

        /** Whether subscribing needs the external (push) token. */
        fun requiresExternalToken(): Boolean = true

        /** Hold whether there is a session. */
        fun setHasSession(hasSession: Boolean) {}

        /** Get whether there is a session. */
        fun hasSession(): Boolean = false

        /** Indicate whether the initial asynchronous data has been preloaded. */
        fun isAsyncDataPreloadExecuted(): Boolean = true

        /** Refresh the topics to which we are subscribed. */
        fun updateTopics(topics: List<String>) {}

    }
}
