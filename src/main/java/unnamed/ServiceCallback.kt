package unnamed

import tv.mirada.iris.android.androidinterface.service.SdpDependantChannelDataSource
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.androidinterface.service.SubscriptionsService
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener

/**
 * Passes a service's notifications on to [target], chosen by [index]:
 * 0, DynamicConfigurationService to a ServiceNotificationListener: a configuration update (type
 * 110) arrives as a DynamicConfiguration notification;
 * 1, SubscriptionsService to an SdpDependantChannelDataSource: the subscribed ids are its bouquet
 * ids; ids read from the cache (type 909) replace them, and changed ids (type 911) replace them
 * and load the bouquet channels.
 */
class ServiceCallback(
    private val target: Any,
    private val index: Int
) : ServiceListener {

    override fun onNotification(notification: ServiceNotification) {
        when (index) {
            0 -> if (notification.type == 110) {
                (target as ServiceNotificationListener)
                    .onServiceNotification(notification.service.name, NotificationTypes.DynamicConfiguration.type)
            }
            1 -> {
                val subscriptions = notification.service as? SubscriptionsService ?: return
                val dataSource = target as SdpDependantChannelDataSource
                when (notification.type) {
                    909 -> dataSource.updateBouquetIds(subscriptions.getSubscribedChannels())
                    911 -> dataSource.updateBouquetIdsAndLoad(subscriptions.getSubscribedChannels())
                }
            }
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
