/*
 * Defines the view, presenter and wireframe roles for launching partner-app content. The presenter
 * drives the loading, error and empty states on the view and hands resolved deep-link data to the
 * wireframe to open. The view also inherits MiradaLifecycle.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery

interface LaunchContentContract {

    interface View : MiradaLifecycle {
        enum class ErrorType {
            ERROR_REQUESTING_DEEPLINK,
            INVALID_DEEPLINK_PARAMS,
            UNSUPPORTED_PROVIDER,
        }

        fun showError(errorType: ErrorType)
        fun showEmptyState()
        fun showLoading()
        fun hideLoading()

    }

    interface Presenter {
        fun launchApp(appDetails: AppDetails, origin: NotificationOrigin?)
        fun launchDelivery(delivery: ElementsDelivery?, origin: NotificationOrigin?)
        /**
         * Launches the delivery of content that is to be shown, in its partner app.
         */
        fun launchContent(content: Content?)
    }

    interface Wireframe {
        /**
         * origin is nullable; the presenter's launchContent passes null.
         */
        fun openDeepLink(deepLinkData: DeepLinkData, origin: NotificationOrigin?)
    }
}
