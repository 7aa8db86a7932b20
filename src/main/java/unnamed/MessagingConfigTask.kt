package unnamed

import android.os.Build
import tv.mirada.iris.android.androidinterface.model.MessagingSettings
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.CompatibilityService
import tv.mirada.iris.android.androidinterface.service.IrisNotificationsService
import tv.mirada.iris.android.androidinterface.service.ServiceNotification

/**
 * Background work with the values [first], [second] and [third], chosen by [index]:
 * 0, the broker address, port and path given to AndroidIrisInterface.configureMessaging (each may
 * be null): with an address, points the messaging settings at the broker, then lets the messaging
 * service connect; without a messaging service (outside device register mode) nothing is done;
 * 1, the three-argument form: CompatibilityService, the last known app version and the changed
 * Module (or null): asks the platform whether this app version on this Android version may run,
 * keeps the answer in the service and tells its listeners (type [COMPATIBILITY_CHECKED]);
 * 3, IrisNotificationsService, the IrisNotificationListUpdate from unified polling and its
 * Module: loads the notifications again.
 */
class MessagingConfigTask(
    private val index: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : Runnable {

    constructor(first: Any?, second: Any?, third: Any?) : this(1, first, second, third)

    override fun run() {
        when (index) {
            0 -> configureMessaging(first as String?, second as String?, third as String?)
            1 -> checkCompatibility(first as CompatibilityService, second as String)
            3 -> {
                val service = first as IrisNotificationsService
                synchronized(service) {
                    service.loadNotifications(third as Module?)
                }
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }

    private fun checkCompatibility(service: CompatibilityService, appVersion: String) {
        val result = service.dataSource.checkCompatibility(appVersion, Build.VERSION.RELEASE)
        service.available = result.enabled
        service.refreshPending = false
        service.postNotification(ServiceNotification(service, COMPATIBILITY_CHECKED))
    }

    private fun configureMessaging(address: String?, port: String?, path: String?) {
        val messagingService = AndroidIrisInterface.messagingService ?: return
        val current = AndroidIrisInterface.messagingSettings
        val settings = if (current != null) MessagingSettings(current) else MessagingSettings()
        if (address != null) {
            settings.uri = "tcp://" + address + (if (port != null) ":$port" else "") + path.orEmpty()
        }
        AndroidIrisInterface.messagingSettings = settings
        messagingService.settings = settings
        messagingService.connect()
    }

    companion object {
        /** The type of the notification that a finished compatibility check posts. */
        const val COMPATIBILITY_CHECKED = 0
    }
}
