/*
 * Refreshes the notification view whenever a Received notification arrives. It reads all stored
 * notifications, keeps the unread and unexpired ones, passes them through prepareForDisplay and
 * posts the result to the main thread. register must be called first, because construction alone
 * does not attach this presenter to the service listener registration.
 */
package tv.mirada.iris.presenters

import android.os.Handler
import android.os.Looper
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.domain.IrisNotificationsUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.screens.notifications.IrisNotificationMetrixView

class IrisNotificationMetrixPresenter(
    view: IrisNotificationMetrixContract.View,
    val notificationsUseCase: IrisNotificationsUseCase,
    val serviceListenerRegistration: SingleServiceListenerRegistrationUseCase
) : IrisNotificationMetrixContract.Presenter, ServiceNotificationListener {

    private val view: IrisNotificationMetrixContract.View = view
    /**
     * Bound to the main looper, so showNotifications runs on the UI thread even when a
     * notification arrives on another thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun register(){
        serviceListenerRegistration.registerListener(this)
    }


    override fun onServiceNotification(serviceName: String, type: String) {

        when (type) {
            NotificationTypes.IrisNotifications.Received -> {
                // Expiry uses a strict greater-than, so a notification whose expirationDate equals
                // now is dropped.
                val now = notificationsUseCase.timeProvider.currentTimeMillis()
                // keep only unread notifications that have not expired yet
                val activeNotifications = notificationsUseCase.notificationService.getNotificationsData().notifications
                    .filter { notification: IrisNotification ->
                        !notification.read && notification.expirationDate.time > now
                    }
                val notifications = notificationsUseCase.prepareForDisplay(activeNotifications)
                handler.post { view.showNotifications(notifications) }
            }
            else -> {
                // nothing to do
            }
        }
    }


}
