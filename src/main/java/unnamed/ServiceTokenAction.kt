package unnamed

import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.androidinterface.service.ServiceNotification

/**
 * Background work of [service] with the text [value], chosen by [index]:
 * 0, the id of a notification just marked read: posts notification type 3 (read state changed);
 * 1, a new external (push) token: keeps it and subscribes again when the subscription needs it.
 */
class ServiceTokenAction(
    private val service: IrisNotificationsService,
    private val value: String,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> service.postNotification(ServiceNotification(service, 3))
            1 -> synchronized(service) {
                // Checked before the token is stored, since the check compares against it.
                val required = service.isSubscriptionRequired(value)
                service.notificationsData = service.notificationsData.copy(externalToken = value)
                if (required) {
                    service.trySubscription()
                }
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
