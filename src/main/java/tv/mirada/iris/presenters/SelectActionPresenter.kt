/*
 * Turns a tap on a content node into one navigation or playback step, after checking the node's
 * liveness and parental status. selectNode takes the action from its argument or from the cell and
 * first rejects a live-only event that has ended. It then shows the adult-disabled notice, asks
 * for a parental PIN, or dispatches on the action type's ordinal. A branch may call the wireframe,
 * the view, a use case run through the executor, or launchNodeContent. launchNodeContent picks
 * between the linked-recordings screen and the details screen and works out which event id and
 * context the details screen gets.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidcomponents.utility.SelectActionWireframe
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsProduct
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.android.androidinterface.model.toEvent
import tv.mirada.iris.domain.ExcludeBookmarkUseCase
import tv.mirada.iris.domain.GetElementsSectionUseCase
import tv.mirada.iris.domain.GetFullContentUseCase
import tv.mirada.iris.domain.GetRecordingsByIdUseCase
import tv.mirada.iris.domain.IsLiveChannelUseCase
import tv.mirada.iris.domain.NodeExpiredUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * Every field is a val set at construction, so selectNode's outcome for a node depends only on its
 * arguments, the injected collaborators and the current time.
 */
class SelectActionPresenter(
    val view: SelectActionContract.View,
    wireframe: SelectActionWireframe,
    val executor: MiradaExecutor,
    val parentalControl: ParentalControl,
    val nodeExpiredUseCase: NodeExpiredUseCase,
    val getFullContentUseCase: GetFullContentUseCase,
    val selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    val getRecordingsByIdUseCase: GetRecordingsByIdUseCase,
    val isLiveChannelUseCase: IsLiveChannelUseCase,
    val getElementsSectionUseCase: GetElementsSectionUseCase,
    launchContentPresenter: LaunchContentPresenter,
    val excludeBookmarkUseCase: ExcludeBookmarkUseCase,
    val netflixPresenter: NetflixContract.Presenter?
) : SelectActionContract.Presenter {

    /**
     * Narrowed to the contract type, so the presenter reaches the wireframe only through
     * SelectActionContract.Wireframe members.
     */
    val wireframe: SelectActionContract.Wireframe = wireframe

    /**
     * Narrowed the same way, so content launches go through LaunchContentContract.Presenter.
     */
    val launchContentPresenter: LaunchContentContract.Presenter = launchContentPresenter

    /**
     * Returns true when a branch was dispatched, and for ordinal 11 returns openUrl's own result.
     * Returns false when the live event has ended, adult content is disabled, no action exists,
     * the ordinal has no branch, or a PIN prompt was shown; in that last case the outcome arrives
     * later through callback.
     */
    override fun selectNode(
        liveOnly: Boolean,
        node: ElementsNode,
        origin: NotificationOrigin?,
        selectAction: ElementsSelectAction?,
        system: Boolean,
        isSubscribedWeb: Boolean,
        callback: ((success: Boolean) -> Unit)?
    ): Boolean {
        val cellData = node.cell

        // An explicit selectAction overrides the cell's own; if both are null, non-NetflixCell
        // nodes return false below.
        val action = selectAction ?: cellData.selectAction

        val blockingStatus = parentalControl.getBlockingStatus(node)

        // The first delivery counts as the live broadcast, and this check runs before the parental
        // check, so an ended event is reported even for blocked content.
        if (liveOnly) {
            val liveDelivery = cellData.deliveries?.getOrNull(0)
            if (EventUtil.hasEnded(liveDelivery?.broadcastEnd)) {
                view.showEventEnded()
                return false
            }
        }

        when (blockingStatus) {
            // The PIN prompt is never offered for this status, so the system flag cannot reach
            // content in this case.
            BlockingStatus.ADULT_DISABLED -> view.showAdultContentDisabled()
            else -> {
                // The system flag skips the block check; the PIN callback below re-enters with
                // system = true so the PIN is not asked for twice.
                if (system || !blockingStatus.isBlocked) {

                    when (cellData) {
                        is NetflixCell -> wireframe.openNetflix(cellData.deepLink)
                        else -> {
                            // Without an action there is nothing to dispatch, and the view is left
                            // untouched.
                            if (action == null) {
                                return false
                            }
                            val delivery = node.delivery
                            // Branches follow the ordinals of ElementsSelectAction.Type
                            when (action.type?.ordinal) {
                                // Opens the action's url, in-app unless openInApp is explicitly
                                // false.
                                0 -> {
                                    action.apply {
                                        wireframe.openWebPage(title, url, origin, openInApp ?: true, false, false)
                                    }
                                }
                                // The channel plays only when the use case reports channelId live;
                                // the first delivery, converted to an Event, goes along and may be
                                // null.
                                2 -> {
                                    val channelDelivery = cellData.deliveries?.getOrNull(0)
                                    action.apply {
                                        if (isLiveChannelUseCase.isLive(channelId)) {
                                            view.onActionSelected(type)
                                            wireframe.playChannel(channelId, channelDelivery?.toEvent(), origin)
                                        } else {
                                            view.showChannelNotAvailable()
                                        }
                                    }
                                }
                                // If the first delivery is airing, its own channelId is played
                                // rather than the action's; otherwise the node opens through
                                // launchNodeContent with the action's params.
                                15 -> {
                                    val currentEvent = cellData.deliveries?.getOrNull(0)
                                    if (EventUtil.isAiring(
                                            currentEvent?.broadcastStart,
                                            currentEvent?.broadcastEnd
                                        )
                                    ) {
                                        // Plays the channel while the first delivery is on air
                                        action.apply {
                                            view.onActionSelected(type)
                                            wireframe.playChannel(currentEvent?.channelId, currentEvent?.toEvent(), origin)
                                        }
                                    } else {
                                        launchNodeContent(node, origin, action.params)
                                    }
                                }
                                // The content launch runs inside the lambda handed to the
                                // subscription interceptor, so whether it happens depends on the
                                // interceptor and isSubscribedWeb.
                                1 -> {
                                    ImpulseSubscriptionInterceptor.showSubscriptionPopup(
                                        view,
                                        isSubscribedWeb,
                                        collectProductIds(node)
                                    ) {
                                        launchNodeContent(node, origin, action.params)
                                    }
                                }
                                7 -> {
                                    val content = Content()
                                    content.id = cellData.id
                                    content.title = cellData.title
                                    if (delivery != null && delivery.context == ElementsContext.LTV) {
                                        Event(
                                            0,
                                            delivery.deliveryId,
                                            delivery.channelId,
                                            delivery.broadcastStart,
                                            delivery.broadcastEnd,
                                            content
                                        )
                                    }
                                    if (cellData.seriesInfo?.context == ElementsContext.LTV) {
                                        wireframe.openTvGuide()
                                    } else {
                                        wireframe.openTvGuide()
                                    }
                                }
                                // An expired node goes to details with a null origin, which makes
                                // launchNodeContent skip its own expiry test, so the details
                                // screen still gets the delivery's recEventId or deliveryId.
                                // Otherwise full content is fetched through the executor and the
                                // result, possibly null after the cast, is passed to
                                // launchContentPresenter.
                                6 -> {
                                    if (nodeExpiredUseCase.isExpired(cellData, delivery)) {
                                        launchNodeContent(node, null, action.params)
                                    } else {
                                        val id = cellData.id
                                        executor.execute(
                                            view,
                                            { getFullContentUseCase.getFullContent(id, null, null, null, null).value as Content? },
                                            { content -> launchContentPresenter.launchContent(content) }
                                        )
                                    }
                                }
                                // action.destination must equal an ElementsSection.Type constant
                                // name exactly, case included. An unknown or null destination
                                // opens nothing yet still returns true. The section id from the
                                // use case may be null.
                                4 -> {
                                    val typeNames = ElementsSection.Type.values().map { it.name }
                                    if (typeNames.contains(action.destination)) {
                                        val sectionType = ElementsSection.Type.values().firstOrNull { it.name == action.destination }
                                        if (sectionType != null) {
                                            val sectionId = getElementsSectionUseCase.getSection(sectionType)?.id
                                            wireframe.openSection(sectionType, sectionId, origin, false)
                                        }
                                    }
                                }
                                // Same subscription gate as ordinal 1, but the content launch
                                // receives no params.
                                10 -> {
                                    ImpulseSubscriptionInterceptor.showSubscriptionPopup(
                                        view,
                                        isSubscribedWeb,
                                        collectProductIds(node)
                                    ) {
                                        launchNodeContent(node, origin, null)
                                    }
                                }
                                // The injected presenter is used only when it exists and
                                // packageName matches the literal. Otherwise the action's params,
                                // destination, data, url and packageName go into DeepLinkData.
                                5 -> {
                                    if (netflixPresenter != null && action.packageName == "com.netflix.ninja") {
                                        netflixPresenter.launchNetflix()
                                    } else {
                                        action.apply {
                                            wireframe.openDeepLink(
                                                DeepLinkData(params, destination, data, url, packageName, null),
                                                origin
                                            )
                                        }
                                    }
                                }
                                // Excluding needs the delivery's bookmarkId; the executor also
                                // receives lambdas that show an error or report the exclusion.
                                // Without an id the error shows at once.
                                8 -> {
                                    val bookmarkId = delivery?.bookmarkId
                                    if (bookmarkId != null) {
                                        executor.execute(
                                            { view.showError() },
                                            { excludeBookmarkUseCase.execute(bookmarkId) },
                                            { view.onBookmarkExcluded() }
                                        )
                                    } else {
                                        view.showError()
                                    }
                                }
                                12 -> wireframe.openPage(action.pageId, origin)
                                11 -> {
                                    // The only branch whose result comes from the wireframe.
                                    return wireframe.openUrl(action.url, origin)
                                }
                                else -> {
                                    // Ordinals with no branch, such as 3, 9, 13 and 14, and a null
                                    // type end here.
                                    return false
                                }
                            }
                        }
                    }
                    // Reached after every handled branch except 11, including ones that showed an
                    // error or navigated nowhere.
                    return true
                } else {
                    // The PIN callback ignores its argument and re-runs selectNode with system =
                    // true and all other arguments unchanged, then reports that result through
                    // callback.
                    view.showParentalControlPin(
                        { _ ->
                            val selected = selectNode(
                                liveOnly,
                                node,
                                origin,
                                selectAction,
                                true,
                                isSubscribedWeb,
                                callback
                            )
                            callback?.invoke(selected)
                        },
                        node
                    )
                }
            }
        }
        // Reached for adult-disabled content and right after the PIN prompt is shown.
        return false
    }

    fun launchNodeContent(
        node: ElementsNode,
        origin: NotificationOrigin?,
        params: Map<*, *>?
    ) {
        val nodeCell = node.cell
        var recEventId: String? = null
        // A recording series with linked recordings opens the list instead. A null id, a missing
        // parent or an empty list falls through to details.
        if (nodeCell.seriesInfo?.context == ElementsContext.RECORDING) {
            val linkedRecordings = nodeCell.id?.let {
                getRecordingsByIdUseCase.repository.findLinkedRecordingParent(it, null)
            }
            if (linkedRecordings != null && linkedRecordings.linkedRecordings.isNotEmpty()) {
                wireframe.openLinkedRecordings(linkedRecordings)
                return
            }
        }
        val delivery = node.delivery
        // The event id is chosen in this order: an expired node with a non-null origin gets null,
        // a RECORDING delivery gets recEventId, any other delivery gets deliveryId, and no
        // delivery leaves null. For example, an unexpired RECORDING delivery passes its
        // recEventId, but the same delivery once expired and opened with an origin passes null.
        if (origin != null && nodeExpiredUseCase.isExpired(nodeCell, delivery)) {
            recEventId = null
        } else if (delivery?.context == ElementsContext.RECORDING) {
            recEventId = delivery.recEventId
        } else if (delivery != null) {
            recEventId = delivery.deliveryId
        }
        // The series context wins when non-null; otherwise the delivery's context, which may also
        // be null, is used.
        val context =  nodeCell.seriesInfo?.takeIf { it.context != null }?.context
            ?: delivery?.context
        wireframe.openDetails(nodeCell.id, nodeCell.displayName(), recEventId, context, origin)
    }

    companion object {
        @JvmStatic
        fun collectProductIds(node: ElementsNode): ArrayList<String>? {
            val list = (node.delivery?.products ?: node.cell.seriesInfo?.products)?.map { "${(it as ElementsProduct).id}" }
            return list as ArrayList<String>?
        }
    }
}
