package unnamed

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.uiframework.components.Cell

/**
 * A long press on a cell runs the action of the cell the holder shows (for a SERVICE cell, the
 * channel's current event) at the holder's current position. Handled only when there is an
 * action to run.
 */
class CellLongClickListener(
    private val view: CellViewHolder,
    private val cell: Cell,
    private val onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?,
) : View.OnLongClickListener {

    override fun onLongClick(clicked: View): Boolean {
        val action = (view.cell ?: cell).action ?: return false
        val position = view.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: cell.index
        val listener = onActionClick ?: return false
        listener(clicked, position, action)
        return true
    }
}
