package tv.mirada.iris.screens.elements.multistrip

import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.uiframework.components.Cell

/**
 * The cells of all the strips of a multistrip in one row, strip after strip; each cell's index is
 * its position in that row and the first and last cell of each strip carry isFirst and isLast.
 */
class MultistripAdapter : CellAdapter() {

    /** The cells shown; setting them redraws the row. */
    var items: List<Cell> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** The strips the cells come from: each strip's id, its nodes and whether it is most-watched. */
    var stripData: ArrayList<Triple<String, List<ElementsNode>, Boolean>> = arrayListOf()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(position, onItemAction, items[position])
    }
}
