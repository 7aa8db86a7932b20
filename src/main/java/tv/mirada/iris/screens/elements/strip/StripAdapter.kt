package tv.mirada.iris.screens.elements.strip

import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.uiframework.components.Cell

/**
 * The cells of one strip in a row. The cell size follows from imageType and the room the strip
 * has (availableSize, split among columns; with 0 columns each image type has its fixed width).
 */
class StripAdapter(
    imageType: Cell.ImageType,
    availableSize: Int,
    columns: Int
) : CellAdapter() {

    /** The cells shown, in order. */
    var items: List<Cell> = emptyList()
        private set

    init {
        computeCellSize(imageType, availableSize, columns)
    }

    /**
     * Shows cells in place of the current ones.
     */
    fun submitList(cells: List<Cell>) {
        items = cells
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(position, onItemAction, items[position])
    }
}
