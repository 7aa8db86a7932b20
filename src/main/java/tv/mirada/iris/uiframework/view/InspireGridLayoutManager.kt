/*
 * Lays out RecyclerView items as same-sized cells in rows, wrapping when the next cell plus
 * spacing would pass the viewport width, and scrolls only vertically. scrollOffset and
 * viewportBottom mark the visible band in content coordinates. scrollVerticallyBy moves that band,
 * clamped between 0 and contentHeight. Each move re-runs layoutItems, which scraps every view and
 * re-adds only those within preloadMargin of the band. contentHeight comes from the last
 * layoutItems pass, so scrolling depends on a layout having run first.
 */
package tv.mirada.iris.uiframework.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * LayoutManager stacking elements in a grid.
 */
open class InspireGridLayoutManager() : RecyclerView.LayoutManager() {
    /**
     * Both are set by the owner. With no adapter nothing is laid out and onInterceptFocusSearch returns null.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Supplies one cell size used for every position; it is queried for each item on every layout
     * pass.
     */
    var adapter: InspireGridAdapterInterface? = null
    /**
     * Gap in pixels between cells and between rows; it is also added after the last row.
     */
    var spacing: Int = 0

    /**
     * Content y shown at the top of the viewport; viewportBottom is always kept as scrollOffset
     * plus the viewport height.
     */
    private var scrollOffset = 0
    private var viewportBottom = 0
    private var contentHeight = 0

    /**
     * Pixels beyond each edge of the viewport in which items are still laid out, so they exist
     * before they scroll into view.
     */
    private val preloadMargin = 500

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int,
    ) {
        super.onMeasure(recycler, state, widthSpec, heightSpec)
        // Short of an exact height (beside other components on a page), the grid is as tall as its
        // rows, wrapped as layoutItems wraps them.
        adapter?.getItemSize()?.let { (itemWidth, itemHeight) ->
            val gridWidth = View.MeasureSpec.getSize(widthSpec)
            // E.g. width 1000, no padding, spacing 20, item 300: (1000 + 20) / 320 gives 3
            // columns; 7 items make 3 rows, asking for 3 * 320 = 960.
            val columns = maxOf(1, (gridWidth - paddingLeft - paddingRight + spacing) / (itemWidth + spacing))
            val rows = (itemCount + columns - 1) / columns
            setMeasuredDimension(gridWidth, chooseSize(heightSpec, paddingTop + paddingBottom + rows * (itemHeight + spacing), minimumHeight))
        }

        val viewportHeight = height - (paddingTop + paddingBottom)
        viewportBottom = scrollOffset + viewportHeight
    }

    fun layoutItems(recycler: RecyclerView.Recycler) {
        val adapter = this@InspireGridLayoutManager.adapter ?: return
        val viewportWidth = width - (paddingLeft + paddingRight)
        val viewportHeight = height - (paddingTop + paddingBottom)
        viewportBottom = scrollOffset + viewportHeight
        // All views are detached each pass; the recycler hands back the scrapped view for
        // positions still in range.
        detachAndScrapAttachedViews(recycler)

        var x = 0
        var y = 0
        var contentWidth = 0
        var contentHeight = 0

        for (i in 0 until itemCount) {
            val (width, height) = adapter.getItemSize()

            contentWidth = x + width
            contentHeight = y + height

            // A cell wider than the viewport is narrowed to the viewport width.
            if (contentWidth > viewportWidth) contentWidth = viewportWidth

            // Only lay out items inside the viewport extended by the preload margin
            if (contentHeight > scrollOffset - preloadMargin &&
                y < (viewportBottom + preloadMargin)
            ) {
                val view: View = recycler.getViewForPosition(i)
                addView(view, i)
                measureChildWithMargins(view, 0, 0)

                val left = x + paddingLeft
                // Content coordinates are shifted up by scrollOffset to give on-screen positions.
                val top = y + paddingTop - scrollOffset
                val right = contentWidth + paddingLeft
                val bottom = contentHeight + paddingTop - scrollOffset

                // Decorations inset the view inside its cell rather than enlarging the cell.
                val decoration = Rect().also { calculateItemDecorationsForChild(view, it) }

                view.layout(
                    left + decoration.left,
                    top + decoration.top,
                    right - decoration.right,
                    bottom - decoration.bottom,
                )
            }

            // The wrap test counts spacing. E.g. viewport 1000, item 300, spacing 20: items start
            // at 0, 320 and 640; the third ends at 940, and 940 + 20 + 300 > 1000 wraps.
            if (i + 1 < itemCount) {
                val nextWidth = adapter.getItemSize().width

                if ((contentWidth + spacing + nextWidth) > viewportWidth) {
                    y += height + spacing
                    x = 0
                } else {
                    x = contentWidth + spacing
                }
            } else {
                // The last item closes its row, so contentHeight includes one trailing spacing; 7
                // items in rows of 3 with height 300 give 960.
                y += height + spacing
            }
        }

        this.contentHeight = y
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ) {
        detachAndScrapAttachedViews(recycler)
        layoutItems(recycler)
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State,
    ): Int {
        recycler ?: return 0

        val viewportHeight = height - (paddingTop + paddingBottom)

        // No scrolling when the content fits; 0 consumed lets the RecyclerView stop.
        if (viewportHeight > contentHeight) return 0

        val consumed: Int

        // E.g. dy -50 at offset 30 clamps the offset to 0 and reports -30 consumed.
        if (dy < 0) {
            val oldOffset = scrollOffset
            scrollOffset += dy
            val newOffset = if (scrollOffset < 0) 0 else scrollOffset
            scrollOffset = newOffset
            viewportBottom = scrollOffset + viewportHeight
            consumed = newOffset - oldOffset
        } else {
            // E.g. dy 100 with bottom 900 and contentHeight 960 clamps to 960 and reports 60
            // consumed.
            val oldBottom = viewportBottom
            viewportBottom += dy
            val newBottom = if (viewportBottom > contentHeight) contentHeight else viewportBottom
            viewportBottom = newBottom
            scrollOffset = newBottom - viewportHeight
            consumed = newBottom - oldBottom
        }

        layoutItems(recycler)

        return consumed
    }

    /**
     * Always true; scrollVerticallyBy returns 0 when there is nothing to scroll.
     */
    override fun canScrollVertically(): Boolean {
        return true
    }

    override fun onFocusSearchFailed(
        focused: View,
        direction: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): View? {
        return null
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean,
    ): Boolean {
        // The requested rectangle is widened 48dp upward, so a focused item scrolls in with that
        // much room above it.
        rect.top -= dpToPx(48)
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
    }

    override fun onInterceptFocusSearch(
        focused: View,
        direction: Int,
    ): View? {
        val recyclerView = this.recyclerView
        val adapter = this.adapter

        // Both fields must be set by the owner, or the framework's normal focus search runs.
        if (recyclerView == null || adapter == null) return null

        return try {
            val selectedChild = findContainingItemView(focused) ?: return null
            getPosition(selectedChild)

            // Only sideways and sequential moves notify the adapter; up and down fall through to
            // the framework search.
            when (direction) {
                View.FOCUS_BACKWARD,
                View.FOCUS_FORWARD,
                View.FOCUS_LEFT,
                View.FOCUS_RIGHT,
                -> adapter.onFocusMoved()
                else -> return null
            }

            // If position 0 is laid out, focus goes to that view.
            findViewByPosition(0)?.let { return it }

            // Keep focus on the current view and scroll to the top
            val action =
                Runnable {
                    recyclerView.scrollToPosition(0)
                }

            // Otherwise focus stays on the current view, and the scroll to position 0 is asked for
            // now and again 50 ms later.
            recyclerView.scrollToPosition(0)

            recyclerView.postDelayed(action, 50)
            focused
        } catch (e: Exception) {
            null
        }
    }
}
