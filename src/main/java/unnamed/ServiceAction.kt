package unnamed

import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.androidinterface.service.ServiceNotification

/**
 * Background work of [service], chosen by [index]. The notification types that its listeners get
 * are 0 (data updated), 1 (badge count changed), 2 (notifications received) and 3 (read state
 * changed).
 * 0, the badge count was recounted: posts type 1;
 * 1, every notification was marked read: posts type 3;
 * 2, notifications arrived or were loaded: posts type 2;
 * 3, the user session was removed: closes the session, stops pending retries, clears the cached
 * data and posts type 0;
 * 4, the app resumed: loads the notifications again while there is a session.
 */
class ServiceAction(
    private val service: IrisNotificationsService,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> service.postNotification(ServiceNotification(service, 1))
            1 -> service.postNotification(ServiceNotification(service, 3))
            2 -> service.postNotification(ServiceNotification(service, 2))
            3 -> {
                synchronized(service) {
                    service.hasSession = false
                    service.asyncDataSource.setHasSession(false)
                    service.subscriptionBackoff.reset()
                    service.subscriptionTask.cancel(true)
                    service.stopTopicsRetries()
                }
                service.clearCache()
                service.postNotification(ServiceNotification(service, 0))
            }
            4 -> if (service.hasSession) {
                service.syncNotifications()
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
