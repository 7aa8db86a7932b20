/*
 * Creates round cells: createReducedView sizes a ReducedView from the given size or a dimension,
 * and CircularViewHolder binds it after the base bind, setting the corner radius to half the
 * height.
 */
package tv.mirada.iris.screens.elements.cell

import android.util.Size
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.dpToPx

class CircularViewHolder(
    parent: ViewGroup,
    val size: Size?,
) : CellViewHolder(
    createReducedView(parent, size),
) {

    override fun bind(position: Int, onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?, cell: Cell) {
        super.bind(position, onActionClick, cell)

        // The base bind sets cell to null for a service cell when no presenter is set, so the view
        // then keeps its earlier content.
        val shownCell = this.cell ?: return
        (itemView as ReducedView).run {
            // Half the height makes the view fully round; a 120 px high size gives radius 60.
            radius = 0.5f * (size?.height ?: resources.getDimensionPixelOffset(
                R.dimen.elements_strip_reduced_snapshot_height,
            )).toFloat()
            bind(shownCell)
        }
    }
}

private fun createReducedView(parent: ViewGroup, size: Size?): View {
    return ReducedView(parent.context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            size?.width ?: resources.getDimensionPixelOffset(R.dimen.elements_strip_reduced_snapshot_height),
            size?.height ?: resources.getDimensionPixelOffset(R.dimen.elements_strip_reduced_snapshot_height),
        ).apply {
            setMargins(
                0,
                0.dpToPx(resources),
                resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing),
                resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing),
            )
        }.let {
            // Inside a RecyclerView, the layout manager converts these margin params to its own
            // params type.
            if (parent is RecyclerView) parent.layoutManager?.generateLayoutParams(it) else it
        }
    }
}
