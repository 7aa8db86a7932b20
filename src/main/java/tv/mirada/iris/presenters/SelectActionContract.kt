package tv.mirada.iris.presenters

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * Selecting a node: the presenter runs its select action, the view shows the prompts and messages
 * on the way, the wireframe opens what the action leads to.
 */
interface SelectActionContract {

    /**
     * The view side. Component views forward their lifecycle and the PIN prompt (showNode) and
     * the subscription popup (setItems) to a SelectActionView; the prompts the presenter asks for
     * reach those two by default.
     */
    interface View : MiradaLifecycle {
        /** A view is there to take results while it is resumed. */
        override fun isAdded(): Boolean = isResumed()

        fun onCreate()
        fun onStart()
        fun onStop()
        fun onDestroy()
        fun onViewClosed()
        fun onResumeSelect()
        fun onSelectActionFinished()
        fun onSelectActionType(type: ElementsSelectAction.Type)
        fun isResumed(): Boolean

        /** Asks for the parental PIN of selectedNode; continuation runs once it is right. */
        fun showNode(continuation: () -> Unit, selectedNode: ElementsNode)

        /** Offers the items (core services) to subscribe to; onSelectedListener runs on accept. */
        fun setItems(items: ArrayList<*>, onSelectedListener: () -> Unit)

        fun showParentalControlPin(callback: (Any?) -> Unit, node: ElementsNode) {
            showNode({ callback(null) }, node)
        }

        fun showSubscriptionPopup(coreServices: ArrayList<*>, action: () -> Unit) {
            setItems(coreServices, action)
        }

        fun onActionSelected(type: ElementsSelectAction.Type) {
            onSelectActionType(type)
        }

        fun onBookmarkExcluded() {
            onSelectActionFinished()
        }

        fun showEventEnded() {}
        fun showAdultContentDisabled() {}
        fun showChannelNotAvailable() {}
        fun showError() {}
    }

    interface Presenter {
        /**
         * Runs the node's select action (or selectAction when given). Returns whether an action
         * was dispatched.
         */
        fun selectNode(
            liveOnly: Boolean = false,
            node: ElementsNode,
            origin: NotificationOrigin? = null,
            selectAction: ElementsSelectAction? = null,
            system: Boolean = false,
            isSubscribedWeb: Boolean = false,
            callback: ((success: Boolean) -> Unit)? = null
        ): Boolean
    }

    interface Wireframe {
        fun openNetflix(deepLink: String?)
        fun openWebPage(
            title: String?,
            url: String?,
            origin: NotificationOrigin?,
            openInApp: Boolean,
            clearHistory: Boolean,
            fullScreen: Boolean
        )
        fun playChannel(channelId: String?, event: Event?, origin: NotificationOrigin?)
        fun openTvGuide()
        fun openSection(sectionType: ElementsSection.Type, sectionId: Int?, origin: NotificationOrigin?, showCollectionBar: Boolean)
        fun openDeepLink(deepLinkData: DeepLinkData, origin: NotificationOrigin?)
        fun openPage(pageId: String?, origin: NotificationOrigin?)
        fun openUrl(url: String?, origin: NotificationOrigin?): Boolean
        fun openLinkedRecordings(linkedRecordingParent: LinkedRecordingParent)
        fun openDetails(
            contentId: String?,
            title: String?,
            eventId: String?,
            context: ElementsContext?,
            origin: NotificationOrigin?
        )
    }
}
