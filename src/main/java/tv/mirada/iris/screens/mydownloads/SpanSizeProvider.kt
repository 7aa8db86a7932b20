/*
 * Sizes grid items by view type, asking the adapter for the type at each position.
 */
package tv.mirada.iris.screens.mydownloads

import androidx.recyclerview.widget.GridLayoutManager
import tv.mirada.iris.android.inspire.izzigo.R

class SpanSizeProvider(private val fragment: MyDownloadsFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // A detached fragment has no context, so type 0 then spans one column.
        return when ((fragment.binding.gridView.adapter as MyDownloadsAdapter).getItemViewType(position)) {
            // View type 0 spans the number of columns configured for the grid
            0 -> fragment.context?.resources?.getInteger(R.integer.my_downloads_span_grid) ?: 1
            else -> 1
        }
    }
}
