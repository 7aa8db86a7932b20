package unnamed

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.screens.elements.cell.CellAdapter
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.screens.elements.cell.HoldersAreCellViewHolder
import tv.mirada.iris.screens.elements.cell.HoldersChildAt
import tv.mirada.iris.screens.elements.cell.HoldersHaveBindingPosition
import tv.mirada.iris.screens.elements.cell.HoldersViewHolderLookup

/**
 * Work on [target] with the value [value], chosen by [index]:
 * 4, a RecyclerView and its CellAdapter: the schedule texts of the cells on screen are refreshed
 * and the next refresh is scheduled.
 */
class BadgeTextUpdater(
    private val target: Any?,
    private val value: Any?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            4 -> {
                val recyclerView = target as RecyclerView
                (0 until recyclerView.childCount).asSequence()
                    .mapNotNull(HoldersChildAt(recyclerView))
                    .mapNotNull(HoldersViewHolderLookup(recyclerView))
                    .filter(HoldersHaveBindingPosition)
                    .filter(HoldersAreCellViewHolder)
                    .forEach { (it as CellViewHolder).recycle() }
                (value as CellAdapter).scheduleRefresh(recyclerView)
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
