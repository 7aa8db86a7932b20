package tv.mirada.iris.android.androidcomponents.rentals

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Package
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.view.mappings.DefaultElementsDataModelMapper
import unnamed.PurchaseClickListener

/**
 * The grid of the rentals list: one cell per purchase. [nodeListBuilder] turns a purchased content
 * or package into a node, [cellBuilder] nodes into the cells shown; a tap on a cell goes to
 * [itemClickListener] with its position.
 */
class RentalsRecyclerAdapter : CellAdapter() {

    val nodeListBuilder = NodeBuilder()

    val cellBuilder = CellBuilder()

    /** The cells shown, in the order of the purchases they come from. */
    var cells: List<Cell> = emptyList()

    var itemClickListener: PurchaseClickListener? = null

    /**
     * Cells of [imageType] sized so that [columns] of them fill [availableWidth].
     */
    fun configure(imageType: Cell.ImageType, availableWidth: Int, columns: Int) {
        computeCellSize(imageType, availableWidth, columns)
    }

    override fun getItemCount(): Int = cells.size

    override fun getItemId(position: Int): Long = cells[position].uniqueId.hashCode().toLong()

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(position, onItemAction, cells[position])
        holder.clickTarget.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                itemClickListener?.onItemClick(index)
            }
        }
    }

    /**
     * Builds the nodes of purchased contents; [entitlementChecker] tells whether a package is
     * among the user's purchases.
     */
    class NodeBuilder {

        val entitlementChecker = EntitlementChecker()

        /**
         * The node of [content] at [index], its image of [type]; [delivery] is the delivery it
         * plays from, if known.
         */
        fun buildContentNode(content: Content, type: Images.Type, index: Int, delivery: ElementsDelivery?): ElementsNode {
            val cell = ElementsCell(
                ElementsCell.Type.CELL,
                index,
                content.images?.getTemplateLocator(type) as? URLImageLocator,
                ElementsCell.ImageFormat.BACKGROUND,
                type,
                title = content.title,
                parentalRating = content.parentalRating,
                contentId = content.id
            )
            return ElementsNode(cell, null, ElementsNode.State.NONE, delivery)
        }
    }

    /**
     * Whether the user holds a purchase of a package, from the purchase service.
     */
    class EntitlementChecker {
        fun isEntitled(pack: Package): Boolean {
            val repository = AndroidIrisInterface.purchaseService as? PurchaseRepository ?: return false
            return repository.getPurchases().any { it.pack?.id != null && it.pack.id == pack.id }
        }
    }

    /**
     * Maps nodes to the cells shown, as the home pages do.
     */
    class CellBuilder {
        private val mapper by lazy {
            DefaultElementsDataModelMapper(
                AndroidIrisInterface.parentalControl,
                UseCaseAssembler.getGenreImageUseCase(),
                UseCaseAssembler.getElementsRecordingIconUseCase(),
                Assemblers.systemCurrentTime
            )
        }

        fun build(nodes: List<ElementsNode>): List<Cell> = nodes.mapIndexed { index, node ->
            mapper.mapCell(node).also { it.index = index }
        }
    }
}
