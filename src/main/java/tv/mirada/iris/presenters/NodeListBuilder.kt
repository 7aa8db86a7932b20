package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList

/**
 * Turns the cells of a component's data into nodes: for each cell the delivery to be shown, its
 * cover image and its viewing state.
 */
class NodeListBuilder(
    val selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    val resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase,
    val parentalControl: ParentalControl,
    val connectionSettings: PlatformConnectionSettings?
) {

    /**
     * The nodes of data's cells, in their order. With selectDelivery each cell's delivery is
     * picked by SelectDeliveryToBeShownUseCase; otherwise its first delivery is taken.
     */
    fun build(data: ElementsComponentData, selectDelivery: Boolean): ElementsNodeList {
        val nodes = data.cells.orEmpty().map { buildNode(it, selectDelivery) }
        return ElementsNodeList(data.id, data, nodes, data.title)
    }

    fun buildNode(cell: ElementsCell, selectDelivery: Boolean): ElementsNode {
        val deliveries = cell.deliveries.orEmpty()
        val delivery = if (selectDelivery && deliveries.size > 1) {
            selectDeliveryToBeShownUseCase.selectElementsDelivery(
                deliveries,
                SelectDeliveryToBeShownUseCase.DeliveryQuery()
            ) ?: deliveries.first()
        } else {
            deliveries.firstOrNull()
        }
        return ElementsNode(cell, resolveCoverProductImageUseCase.resolve(delivery), stateOf(delivery), delivery)
    }

    /**
     * A node for a channel showing event (or the channel alone when event is null). Selecting it
     * plays the channel; params go with the select action.
     */
    fun buildChannelNode(
        channel: Channel,
        type: Images.Type,
        index: Int,
        event: Event?,
        params: Map<String, String>? = null,
        imageLocator: ImageLocator? = null,
        imageFormat: ElementsCell.ImageFormat? = null,
        style: String? = null,
        layout: String? = null,
    ): ElementsNode {
        val delivery = ElementsDelivery(
            ElementsContext.LTV,
            event?.id,
            broadcastStart = event?.start,
            broadcastEnd = event?.end,
            channelId = channel.id
        )
        val cell = ElementsCell(
            ElementsCell.Type.CELL,
            index,
            (imageLocator ?: channel.images?.getTemplateLocator(type)) as? URLImageLocator,
            imageFormat,
            type,
            title = event?.content?.title ?: channel.name,
            contentTitle = channel.name,
            isAdult = channel.adult,
            select = ElementsSelectAction(
                ElementsSelectAction.Type.SERVICE,
                ElementsContext.LTV,
                null, null, null,
                channel.id,
                null, null, null,
                params,
                null, null
            ),
            contentId = event?.content?.id,
            deliveries = listOf(delivery)
        )
        return ElementsNode(cell, resolveCoverProductImageUseCase.resolve(delivery), stateOf(delivery), delivery)
    }

    /**
     * A finished bookmark, a started one, an unwatched recording (new) or nothing.
     */
    private fun stateOf(delivery: ElementsDelivery?): ElementsNode.State {
        val progress = delivery?.bookmarkProgress
        return when {
            progress != null && progress >= BOOKMARK_COMPLETED_PERCENT -> ElementsNode.State.BOOKMARK_COMPLETED
            progress != null && progress > 0 -> ElementsNode.State.BOOKMARK
            delivery?.context == ElementsContext.RECORDING && delivery.recWatched == false -> ElementsNode.State.NEW
            else -> ElementsNode.State.NONE
        }
    }

    companion object {
        private const val BOOKMARK_COMPLETED_PERCENT = 100

        /**
         * The nodes of data built with nodeListBuilder's use cases (see the member build).
         */
        @JvmStatic
        fun build(nodeListBuilder: NodeListBuilder, data: ElementsComponentData, selectDelivery: Boolean): ElementsNodeList =
            nodeListBuilder.build(data, selectDelivery)
    }
}
