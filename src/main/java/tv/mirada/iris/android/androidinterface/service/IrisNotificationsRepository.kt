package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData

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

    /**
     * Notifications arrive here one at a time. The external token is set separately through
     * setExternalToken and is not passed with each message.
     */
    interface IrisNotificationsReceiver {

        /** To be invoked on every received notification. */
        @Suppress("unused")
        fun onNewNotification(message: IrisNotification)

        /** Set the external token of the receiver. */
        fun setExternalToken(token: String)
    }

    /** Asynchronous notifications data source. */
    interface AsyncDataSource: UserSessionBasedService {

        /** Set the service used to access the notifications data. */
        fun setNotificationsService(notificationsService: IrisNotificationsService)

        /** Subscribe to a notifications topic; the callback gets null on success, the failure otherwise. */
        fun subscribe(topic: String, f: (Exception?) -> Unit)

        /** Unsubscribe the callback from a notification topic. */
        fun unsubscribe(topic: String, f: (Exception?) -> Unit)

        /** Enable or disable the delivery of push notifications. */
        fun enable(enabled: Boolean)

        /** Whether subscribing needs the external (push) token. */
        fun requiresExternalToken(): Boolean

        /** Hold whether there is a session. */
        fun setHasSession(hasSession: Boolean)

        /** Get whether there is a session. */
        fun hasSession(): Boolean

        /** Indicate whether the initial asynchronous data has been preloaded. */
        fun isAsyncDataPreloadExecuted(): Boolean

        /** Refresh the topics to which we are subscribed. */
        fun updateTopics(topics: List<String>)

    }
}
