package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.IrisNotification

/**
 * The notifications centre: its view shows the list or its empty and error states and reports a
 * selected notification to the metrics; the presenter loads, opens and deletes notifications.
 */
interface NotificationCenterContract {

    interface View {
        fun showNotifications(notifications: List<IrisNotification>)

        fun showNodes(nodes: List<*>)

        fun showNoResults()

        fun showGenericError()

        fun sendNotificationMetrics(id: String, tag: String?)
    }

    interface Presenter
}
