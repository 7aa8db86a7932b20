/*
 * Turns service notifications into two callbacks: channel-list types fire onChannelChangeListener,
 * and recording, subscription, profile and programmatic-list types fire onEventChangeListener,
 * while any other type is ignored. It builds one SingleServiceListenerRegistrationUseCase per
 * watched service, all sharing the given generic registration use case. The class itself registers
 * with none of them, so notifications reach it only once a caller registers this object as the
 * listener.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.domain.GenericServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase

/**
 * Description: Listens to service updates for possible event or channel changes and
 * invokes the matching callback.
 */
class EventsMonitorUseCase(
    genericRegistrationUseCase: GenericServiceListenerRegistrationUseCase
) : ServiceNotificationListener {
    /**
     * Both callbacks default to no-ops, so notifications that arrive before a caller assigns them
     * are dropped.
     */
    var onEventChangeListener: () -> Unit = {}
    var onChannelChangeListener: () -> Unit = {}

    /**
     * Each entry pairs one service name with the same generic use case; adding a service here
     * widens what can be listened to, not which types trigger a callback.
     */
    val listenerRegistrations = ArrayList<SingleServiceListenerRegistrationUseCase>().apply {
        add(SingleServiceListenerRegistrationUseCase("PersonalChannelListsService", genericRegistrationUseCase))
        add(SingleServiceListenerRegistrationUseCase("ChannelService", genericRegistrationUseCase))
        add(SingleServiceListenerRegistrationUseCase("SubscriptionsService", genericRegistrationUseCase))
        add(SingleServiceListenerRegistrationUseCase("RecordingService", genericRegistrationUseCase))
        add(SingleServiceListenerRegistrationUseCase("EventService", genericRegistrationUseCase))
        add(SingleServiceListenerRegistrationUseCase("ProfileService", genericRegistrationUseCase))
    }

    /**
     * serviceName is not consulted, so dispatch depends only on type: a ChannelListChanged from
     * any of the six services fires the channel callback.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            NotificationTypes.Channels.ChannelListChanged,
            NotificationTypes.Channels.FavoriteListChanged,
            NotificationTypes.Channels.ChannelsResetToDefaults,
            NotificationTypes.Channels.TVLineupChanged -> {
                onChannelChangeListener()
            }

            NotificationTypes.Recordings.RecordingFinishing,
            NotificationTypes.Subscriptions.SubscriptionFinishing,
            NotificationTypes.Profiles.ProfileStarted,
            NotificationTypes.Events.ProgramaticListModified -> {
                onEventChangeListener()
            }
        }
    }
}
