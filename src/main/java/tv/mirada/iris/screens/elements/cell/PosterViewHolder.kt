package tv.mirada.iris.screens.elements.cell

import android.util.Size
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell

/**
 * Holder of poster cells (small, mid and large posters): the poster image with square corners.
 * A null size falls back to the strip's poster dimensions.
 */
class PosterViewHolder(parent: ViewGroup, size: Size?) : CellViewHolder(
    createReducedCellView(parent, size, R.dimen.elements_strip_poster_width, R.dimen.elements_strip_poster_height)
) {

    override fun bind(position: Int, onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?, cell: Cell) {
        super.bind(position, onActionClick, cell)
        this.cell?.let { (itemView as ReducedView).bind(it) }
    }
}

/**
 * A ReducedView sized [size], or by the two dimensions without one, with the strip's spacing on
 * its right and bottom.
 */
internal fun createReducedCellView(parent: ViewGroup, size: Size?, widthRes: Int, heightRes: Int): ReducedView =
    ReducedView(parent.context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            size?.width ?: resources.getDimensionPixelOffset(widthRes),
            size?.height ?: resources.getDimensionPixelOffset(heightRes),
        ).apply {
            setMargins(
                0,
                0,
                resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing),
                resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing),
            )
        }.let {
            if (parent is RecyclerView) parent.layoutManager?.generateLayoutParams(it) else it
        }
    }
