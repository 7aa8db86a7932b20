package tv.mirada.iris.screens.elements.matrix

import android.util.Size
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.presenters.PaginatedAdapterController
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.view.InspireGridAdapterInterface
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

/**
 * Grid adapter that shows paged ElementsNode items, with one trailing cell drawn as an invisible
 * loading placeholder.
 */
class MatrixAdapter(val dataModelMapper: ElementsDataModelMapper) : CellAdapter(), InspireGridAdapterInterface {

    var paginator: PaginatedAdapterController<*>? = null

    override fun onFocusMoved() {
    }

    override fun getItemCount(): Int {
        // One extra slot is kept for the trailing loading placeholder
        val count = paginator?.itemCount ?: 0
        return count + 1
    }

    override fun getItemSize(): Size {
        // Falls back to 10x10 until computeCellSize has set cellSize.
        return cellSize ?: Size(10, 10)
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // A null result, from a missing paginator or an unloaded position, binds the loading cell
        // instead.
        val data = paginator?.getItem(position) as ElementsNode?

        data?.let {
            val viewModel = dataModelMapper.mapCell(it)
            holder.bind(position, onItemAction, viewModel)
            // Holders are recycled, so one that last showed the hidden placeholder has to be made
            // visible again.
            holder.itemView.visibility = View.VISIBLE
        } ?: run {
            val loadingCell = Cell(Cell.Type.CELL, Cell.CellType.CONTENT, position, position.toString(),
                    logo = "#LOADING")
            holder.bind(position, onItemAction, loadingCell)
            // INVISIBLE rather than GONE, so the placeholder still takes up its cell's space in
            // the grid.
            holder.itemView.visibility = View.INVISIBLE
        }
    }

    /**
     * Binds again the cells at the adapter positions in [range] (a page that has come in), so
     * that they show its items with their badges; positions past the items are left alone.
     */
    fun updateBadgeForVisibleRange(range: IntRange, recyclerView: RecyclerView) {
        if (recyclerView.adapter !== this) return
        val last = minOf(range.last, (paginator?.itemCount ?: 0) - 1)
        if (last >= range.first) notifyItemRangeChanged(range.first, last - range.first + 1)
    }
}
