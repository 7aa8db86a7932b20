package tv.mirada.iris.screens.elements.cell

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.ChannelNodesPresenter

import unnamed.ActionClickListener
import unnamed.CellLongClickListener

/**
 * Base cell viewholder class
 */
abstract class CellViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The cell actually shown. For SERVICE cells it can differ from the cell passed to bind, and
     * it is null when no presenter is set.
     */
    var cell: Cell? = null
    val clickTarget: View = itemView
    var presenter: ChannelNodesPresenter? = null

    // The cell passed to the latest bind call.
    private var boundCell: Cell? = null

    /**
     * Called when the view is being binded
     */
    open fun bind(position: Int, onActionClick: ((View, Int, ElementsSelectAction) -> Unit)?, cell: Cell) {
        this.cell = cell
        boundCell = cell

        // Link click action
        clickTarget.setOnClickListener(
            ActionClickListener(
                position,
                onActionClick,
                cell,
            ),
        )

        // Link long click action
        clickTarget.setOnLongClickListener(
            CellLongClickListener(
                view = this,
                cell = cell,
                onActionClick
            )
        )

        // A local copy lets the compiler smart-cast the mutable property to non-null in the branch
        // below.
        val presenter = this.presenter

        if (cell.cellType == Cell.CellType.SERVICE) {
            // Service cells are replaced by a cell built from the channel's current event
            this.cell = if (presenter != null) {
                val channel = presenter.channelProvider.getChannelList().findChannelById(cell.action?.channelId)
                // An unknown channel keeps the original service cell.
                if (channel == null) {
                    cell
                } else {
                    // When the event arrives later, the callback binds the same service cell
                    // again, if it is still bound, so the replacement is rebuilt with that event.
                    val event = presenter.eventProvider.getCurrentEvent(channel.id) {
                        if (boundCell === cell) {
                            bind(position, onActionClick, cell)
                        }
                    }
                    val mapper = presenter.mapper
                    // Poster, portrait and cover cells get poster images; every other type gets a
                    // snapshot.
                    val imageType = when (cell.imageType) {
                        Cell.ImageType.POSTER,
                        Cell.ImageType.PORTRAIT,
                        Cell.ImageType.COVER,
                        -> Images.Type.POSTER
                        else -> Images.Type.SNAPSHOT
                    }
                    // Any other format maps to null.
                    val imageFormat = when (cell.imageFormat) {
                        Cell.ImageFormat.BACKGROUND -> ElementsCell.ImageFormat.BACKGROUND
                        Cell.ImageFormat.ICON -> ElementsCell.ImageFormat.ICON
                        else -> null
                    }
                    val node = mapper.nodeListBuilder.buildChannelNode(
                        channel,
                        imageType,
                        cell.index,
                        event,
                        imageLocator = cell.imageLocator,
                        imageFormat = imageFormat,
                        style = cell.style,
                        layout = cell.layout,
                    )
                    mapper.nodeMapper.mapCell(node)
                }
            } else {
                // Without a presenter there is nothing to show, so subclasses see a null cell.
                null
            }
        }
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    open fun recycle() {}
}
