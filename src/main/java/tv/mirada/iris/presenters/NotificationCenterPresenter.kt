/*
 * Shows the notification center: it loads notifications on the IO dispatcher, maps them through
 * the use case and hands them to the view. The presenter is its own CoroutineScope and borrows the
 * lifecycle scope's context, so every launch here follows that lifecycle. fetchNotifications
 * should run first, because it registers the presenter as a listener; after that, each
 * IrisNotifications event re-reads the repository data and displays it again. Selecting a
 * notification reports metrics, marks it read and runs its node's select action; if that action
 * succeeds, it deletes the notification and refreshes the list.
 */
package tv.mirada.iris.presenters

import androidx.lifecycle.LifecycleCoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.androidinterface.model.IrisNotificationsData
import tv.mirada.iris.domain.IrisNotificationsUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase

class NotificationCenterPresenter(
    lifeCycleScope: LifecycleCoroutineScope,
    private val notificationCenterView: NotificationCenterContract.View,
    private val notificationsUseCase: IrisNotificationsUseCase,
    val serviceListenerRegistrationUseCase: SingleServiceListenerRegistrationUseCase,
    private val selectActionPresenter: SelectActionPresenter,
    private val nodeListBuilder: NodeListBuilder
) : CoroutineScope, NotificationCenterContract.Presenter, ServiceNotificationListener {

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private val scope = lifeCycleScope

    /**
     * Other notification types are ignored, and the list is read from the repository rather than
     * requested again.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        if (type == NotificationTypes.IrisNotifications.name) {
            displayNotifications(
                notificationsUseCase.mapNotifications(notificationsUseCase.repository.getNotificationsData().notifications)
            )
        }
    }

    fun fetchNotifications() {
        serviceListenerRegistrationUseCase.registerListener(this)
        // The listener is registered before the request starts, so an event that arrives during
        // the request also redraws the list.
        launch(ioDispatcher) {
            val result = notificationsUseCase.repository.requestNotifications()
            val notificationsData: IrisNotificationsData? = result.data
            val notifications = notificationsData?.notifications
            // If the request fails or returns no data, null is passed on, and displayNotifications
            // turns it into the generic error; taking .data discards the error value itself.
            displayNotifications(
                (if (notifications != null) {
                    Result(null, notificationsUseCase.mapNotifications(notifications))
                } else {
                    Result(result.error, null)
                }).data
            )
        }
    }

    /**
     * The view always gets a list first, empty when the input is null. Then null shows the generic
     * error, an empty list shows no results, and any non-empty list dismisses the notifications in
     * the repository on the IO dispatcher.
     */
    fun displayNotifications(notifications: List<IrisNotification>?): Job = launch {
        notificationCenterView.showNotifications(notifications.orEmpty())
        when {
            notifications == null -> notificationCenterView.showGenericError()
            notifications.isEmpty() -> {
                notificationCenterView.showNoResults()
            }
            else -> {
                withContext(ioDispatcher) {
                    notificationsUseCase.repository.dismissNotifications()
                }
            }
        }
    }

    fun notificationSelected(notification: IrisNotification) {
       launch {
           notificationCenterView.sendNotificationMetrics(notification.id, notification.type)
           notificationsUseCase.readNotification(notification.id)
           val elementsNode = nodeListBuilder.buildNode(notification.payload, false)
           // A node without an action counts as handled
           val actionResult = elementsNode.cell.selectAction?.run {
               selectActionPresenter
                   .selectNode(
                       node = elementsNode,
                       origin = NotificationOrigin.NC
                   )
           } ?: true

           // The notification is deleted and the list redrawn from repository data only when the
           // action returned true or there was no action.
           if(actionResult) {
               withContext(ioDispatcher) {
                   notificationsUseCase.repository.deleteNotification(notification.id)
               }
               displayNotifications(
                   notificationsUseCase.mapNotifications(notificationsUseCase.repository.getNotificationsData().notifications)
               )
           }

       }
       }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
