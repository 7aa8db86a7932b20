/*
 * Declares the parts of a page screen. View takes display commands: items per component, refresh
 * state, spinner, retry and notifications. Wireframe opens sections, the player and deep links.
 * Presenter is a ComponentListener.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsSection

interface PageContract {

    interface View {

        fun showItems(componentId: String, items: List<Any>?, append: Boolean)

        fun setRefreshing(refreshing: Boolean)

        fun showError()

        fun showTitle(title: String)

        fun clearContent()

        fun showSpinner()

        fun hideSpinner()

        fun showRetry()

        fun showNotification(
            title: String,
            message: String,
            dismissible: Boolean,
            important: Boolean,
            origin: NotificationOrigin,
            persistent: Boolean
        )
    }

    interface Wireframe {

        fun openSection(sectionId: String, sectionType: ElementsSection.Type, showCollectionBar: Boolean)

        fun openPlayer(
            contentId: String,
            contentType: String,
            launchFromStart: Boolean,
            isLive: Boolean,
            autoPlay: Boolean
        )

        fun openDeepLink(deepLinkData: DeepLinkData?)
    }

    interface Presenter : ComponentListener {

        /**
         * An empty companion object lets other code declare extension functions on
         * PageContract.Presenter.Companion.
         */
        companion object
    }
}
