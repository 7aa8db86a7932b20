package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.Service
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification

/**
 * Registers ServiceNotificationListeners on the platform's services. [services] is read on every
 * call, so services added after this use case was built are found too.
 */
class GenericServiceListenerRegistrationUseCase(val services: List<Service>) {

    /**
     * Turns a service's numbered notification into the service name and the type string of
     * NotificationTypes. Two wrappers of the same listener are equal, so a fresh wrapper removes
     * the one that was added.
     */
    data class InternalServiceListener(val listener: ServiceNotificationListener) : ServiceListener {

        override fun onNotification(notification: ServiceNotification) {
            val serviceName = notification.service.name
            listener.onServiceNotification(serviceName, typeOf(serviceName, notification.type))
        }
    }

    companion object {

        /**
         * The type string for a service's notification code; a code with no name of its own gives
         * the general type of the service's group, and an unknown service the code as text.
         */
        @JvmStatic
        fun typeOf(serviceName: String, type: Int): String = when (serviceName) {
            "ChannelService" -> when (type) {
                110 -> NotificationTypes.Channels.TVLineupChanged
                120 -> NotificationTypes.Channels.ChannelListChanged
                else -> NotificationTypes.Channels.type
            }
            "PersonalChannelListsService" -> NotificationTypes.Channels.FavoriteListChanged
            "ProfileService" -> NotificationTypes.Profiles.type
            "UserService" -> NotificationTypes.User.value
            "WishlistService" -> NotificationTypes.Wishlist.type
            "DynamicConfigurationService" -> NotificationTypes.DynamicConfiguration.type
            "IrisNotificationsService" -> when (type) {
                2 -> NotificationTypes.IrisNotifications.Received
                else -> NotificationTypes.IrisNotifications.name
            }
            "ElementsService" -> NotificationTypes.Elements.elements
            "RecordingService" -> NotificationTypes.Recordings.RecordingFinishing
            "SubscriptionsService" -> NotificationTypes.Subscriptions.SubscriptionFinishing
            "EventService" -> NotificationTypes.Events.ProgramaticListModified
            else -> type.toString()
        }
    }
}
