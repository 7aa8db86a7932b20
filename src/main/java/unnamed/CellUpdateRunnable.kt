package unnamed

import tv.mirada.iris.screens.mydownloads.MyDownloadsAdapter
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewInfo
import tv.mirada.iris.screens.mydownloads.MyDownloadsFragment

/**
 * Work on one cell of a list, chosen by [index]:
 * 5, the downloads screen's grid: the cell at [position] shows [viewInfo] (nothing when null or
 * out of the list).
 */
class CellUpdateRunnable(
    private val fragment: MyDownloadsFragment,
    private val position: Int,
    private val viewInfo: CellViewInfo?,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            5 -> {
                val adapter = fragment.binding.gridView.adapter as MyDownloadsAdapter
                if (viewInfo == null || position !in adapter.cellViewInfos.indices) return
                adapter.cellViewInfos[position] = viewInfo
                adapter.notifyItemChanged(position)
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
