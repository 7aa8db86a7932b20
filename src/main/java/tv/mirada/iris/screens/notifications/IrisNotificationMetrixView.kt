/*
 * Reports each received notification to the Metrix tracking service when the application has
 * Metrix enabled.
 */
package tv.mirada.iris.screens.notifications

import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.presenters.IrisNotificationMetrixContract

internal class IrisNotificationMetrixView: IrisNotificationMetrixContract.View {
    override fun showNotifications(notifications: List<IrisNotification>) {
        // When Metrix is disabled the whole list is skipped; when it is enabled, every entry is
        // tracked once, so a duplicate in the list is tracked twice.
        if (Assemblers.application.isMetrixEnabled) {
            for (notification in notifications) {
                val wrapper = MetrixServiceWrapper.getInstance()
                // The info carries the notification id and type.
                val info = MetrixServiceWrapper.createNotificationInfo(
                    notification.id,
                    notification.type,
                    null
                )

                MetrixServiceWrapper.getInstance().trackNotificationReceived(info)
            }
        }
    }
}
