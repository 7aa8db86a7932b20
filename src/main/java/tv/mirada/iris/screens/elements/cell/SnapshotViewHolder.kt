/*
 * Builds snapshot cell views for a list and binds cells to them. createSnapshotView sizes the view
 * from the given Size or the default snapshot dimensions and, inside a RecyclerView, lets its
 * layout manager convert the parameters. bind forwards the bound cell to SnapshotView.bindCell,
 * and recycle only refreshes the schedule text.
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

/**
 * Right and bottom margins use the strip spacing, left and top are zero; without a layout manager
 * the plain margin params are kept.
 */
private fun createSnapshotView(parent: ViewGroup, size: Size?): SnapshotView =
    SnapshotView(parent.context, null, 0, 0).apply {
        // Without an explicit size, the default snapshot dimensions are used.
        layoutParams = ViewGroup
            .MarginLayoutParams(
                size?.width ?: resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_width),
                size?.height ?: resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_height)
            )
            .apply {
                setMargins(
                    0,
                    dpToPx(0, resources),
                    resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing),
                    resources.getDimensionPixelOffset(R.dimen.elements_strip_snapshot_spacing)
                )
            }
            .let { params ->
                if (parent is RecyclerView) parent.layoutManager?.generateLayoutParams(params) else params
            }
    }

class SnapshotViewHolder(parent: ViewGroup, size: Size?) : CellViewHolder(
    createSnapshotView(
        parent,
        size
    )
) {

    companion object {}

    /**
     * bindCell runs only if the base bind left a cell set.
     */
    override fun bind(position: Int, clickListener: ((View, Int, ElementsSelectAction) -> Unit)?, cell: Cell) {
        super.bind(position, clickListener, cell)
        this.cell?.let {
            (itemView as SnapshotView).bindCell(it)
        }
    }

    /**
     * Nothing is cleared or rebound; only the time-based subtitle, detail and progress are
     * recomputed and re-laid out.
     */
    override fun recycle() {
        (itemView as SnapshotView).refreshSchedule()
    }
}
