/*
 * Declares the view contract for showing notification lists; the presenter contract declares no
 * members.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.IrisNotification

interface IrisNotificationMetrixContract {

    interface View {
        fun showNotifications(notifications: List<IrisNotification>)
    }

    interface Presenter {
    }
}
