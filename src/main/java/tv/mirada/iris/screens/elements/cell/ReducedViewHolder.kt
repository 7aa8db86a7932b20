package tv.mirada.iris.screens.elements.cell

import android.util.Size
import android.view.View
import android.view.ViewGroup

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell

/**
 * Holder of reduced cells (small snapshots, square and hexagonal actors): the image alone with its
 * title. A null size falls back to the strip's reduced snapshot dimensions.
 */
class ReducedViewHolder(parent: ViewGroup, size: Size?) : CellViewHolder(
    createReducedCellView(
        parent,
        size,
        R.dimen.elements_strip_reduced_snapshot_width,
        R.dimen.elements_strip_reduced_snapshot_height
    )
) {

    override fun bind(position: Int, onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?, cell: Cell) {
        super.bind(position, onActionClick, cell)
        this.cell?.let { (itemView as ReducedView).bind(it) }
    }
}
