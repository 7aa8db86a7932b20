package tv.mirada.iris.uiframework.view.mappings

import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.components.ads.BannerItem
import tv.mirada.iris.uiframework.components.pagecomponent.Component

/**
 * Turns the nodes that presenters load into what the component views show.
 */
interface ElementsDataModelMapper {

    /**
     * The first numElements CELL nodes, with the LINK nodes before (orientation "LEFT") or after
     * ("RIGHT") them.
     */
    /**
     * The components of a page that have a view, in the page's order.
     */
    fun mapComponents(page: ElementsPage): List<Component>

    fun mapCellsWithLinks(orientation: String?, numElements: Int, rawData: ArrayList<ElementsNode>): List<Cell>

    fun mapCell(elementsNode: ElementsNode): Cell

    fun mapCells(elementsNodes: List<ElementsNode>): ArrayList<Cell>

    fun mapBanners(elementsNodes: List<ElementsNode>, batchTransition: Boolean, bannerType: BannerItem.Type): List<BannerItem>

    /**
     * The cells of a channel strip: at most itemCount, laid out as the strip's
     * deliveryListConfiguration says.
     */
    fun mapChannelCells(cells: List<ElementsNode>, itemCount: Int, deliveryListConfiguration: String?): List<Cell> =
        mapCellsWithLinks(deliveryListConfiguration, itemCount, ArrayList(cells))
}
