/*
 * Gates an action behind a subscription popup: when showPopup is true and both a view and core
 * services exist, the view's popup receives the action; otherwise the action runs at once, with a
 * warning if the popup was wanted.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.util.IrisLogger

class ImpulseSubscriptionInterceptor {
    companion object {
        fun showSubscriptionPopup(
            view: SelectActionContract.View?,
            showPopup: Boolean,
            coreServices: ArrayList<String>?,
            action: () -> Unit
        ) {
            if (showPopup) {
                if (coreServices != null && view != null) {
                    view.showSubscriptionPopup(coreServices, action)
                } else {
                    IrisLogger.w("ImpulseSubscriptionInterceptor", "showSubscriptionPopup no core services found for given content")
                    action.invoke()
                }
            } else {
                action.invoke()
            }
        }
    }
}
