/*
 * Base RecyclerView adapter that sizes every cell from one image type. computeCellSize picks a
 * width and aspect ratio and stores the result in cellSize. onCreateViewHolder passes cellSize to
 * new holders, and onBindViewHolder applies it to recycled item views along with the shared
 * presenter. A main-thread handler runs a delayed badge refresh.
 */
package tv.mirada.iris.screens.elements.cell

import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.utils.ChannelNodesPresenter
import tv.mirada.iris.uiframework.utils.dp
import tv.mirada.iris.uiframework.utils.isMobile

import unnamed.BadgeTextUpdater

abstract class CellAdapter : RecyclerView.Adapter<CellViewHolder>() {

    var onItemAction: ((View, Int, ElementsSelectAction) -> Unit)? = null

    /**
     * Null until computeCellSize runs; while it is null, bound views keep their own layout size.
     */
    var cellSize: Size? = null
    var presenter: ChannelNodesPresenter? = null

    var imageType = Cell.ImageType.SNAPSHOT
    val handler: Handler = Handler(Looper.getMainLooper())
    val spacing = dp(16)

    /**
     * Every item shares one view type, the current imageType ordinal, so changing imageType
     * changes which holder class onCreateViewHolder builds.
     */
    override fun getItemViewType(position: Int) = imageType.ordinal

    fun computeCellSize(imageType: Cell.ImageType, availableSize: Int, columns: Int) {
        // Width left after the gaps between columns; e.g. 3 columns leave 2 gaps, so full =
        // availableSize - 2 * spacing.
        val full = availableSize - spacing * (columns - 1)

        this.imageType = imageType
        // Height-to-width ratio of the cell
        val ratio = when (imageType) {
            Cell.ImageType.SMALL_POSTER, Cell.ImageType.MID_POSTER, Cell.ImageType.LARGE_POSTER -> 1.5f
            Cell.ImageType.HEXAGONAL_ACTOR, Cell.ImageType.SQUARE_ACTOR, Cell.ImageType.ROUND_ACTOR, Cell.ImageType.ROUND_AVATAR -> 1f
            else -> 9 / 16f
        }

        // Without a column count each image type gets its fixed width
        val width = if (columns == 0) when (imageType) {
            Cell.ImageType.SMALL_POSTER -> dp(130)
            Cell.ImageType.MID_POSTER -> dp(212)
            Cell.ImageType.LARGE_POSTER -> dp(276)
            Cell.ImageType.SNAPSHOT -> dp(276)
            Cell.ImageType.SMALL_SNAPSHOT -> dp(178)
            Cell.ImageType.LARGE_SNAPSHOT -> if (isMobile()) dp(276) else dp(373)
            Cell.ImageType.FEATURED -> if (isMobile()) dp(276) else dp(566)
            Cell.ImageType.SQUARE_ACTOR -> dp(130)
            Cell.ImageType.HEXAGONAL_ACTOR -> if (isMobile()) dp(130) else dp(212)
            Cell.ImageType.ROUND_ACTOR -> dp(130)
            Cell.ImageType.ROUND_AVATAR -> if (isMobile()) dp(130) else dp(212)
            else -> dp(276)
        } else full / columns

        // Height is width times ratio, truncated to an integer; e.g. a poster width of 200 gives
        // height 300 at ratio 1.5, and a snapshot width of 320 gives 180 at 9/16.
        cellSize = Size(width, (width * ratio).toInt())
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        // A local copy lets the mutable property be smart-cast to non-null.
        val cellSize = cellSize

        // Layout params are reassigned only when the size differs, which avoids a relayout on
        // every bind; the cast above requires item views to carry MarginLayoutParams.
        if (cellSize != null && (layoutParams.width != cellSize.width || layoutParams.height != cellSize.height)) {
            with(holder.itemView) {
                layoutParams.width = cellSize.width
                layoutParams.height = cellSize.height

                this.layoutParams = layoutParams
            }
        }

        holder.presenter = presenter
    }

    /**
     * viewType is the imageType ordinal from getItemViewType, so each group follows the enum's
     * declaration order; any other ordinal falls back to ReducedViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        0, 1, 2 -> PosterViewHolder(parent, cellSize)
        3, 5, 6 -> SnapshotViewHolder(parent, cellSize)
        4, 7, 8 -> ReducedViewHolder(parent, cellSize)
        9, 10 -> CircularViewHolder(parent, cellSize)
        else -> ReducedViewHolder(parent, cellSize)
    }

    fun scheduleRefresh(recyclerView: RecyclerView) {
        // Cancelling first keeps at most one pending update; the updater runs on the main thread
        // after 60,000 ms.
        cancelRefresh()
        handler.postDelayed(BadgeTextUpdater(recyclerView, this, 4), 1000 * 60)
    }

    fun cancelRefresh() {
        // A null token removes every pending callback and message on this handler, not only the
        // badge updater.
        handler.removeCallbacksAndMessages(null)
    }
}
