package tv.mirada.iris.screens.extendedinfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The details' buttons in rows: a button that would pass the right edge starts the next row, so
 * every button shown stays on screen. A row is as tall as its tallest button; the others are
 * centred in it.
 */
class ButtonsFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The shown buttons, row by row, for a width of [width]. */
    private fun rows(width: Int): List<List<View>> {
        val rows = mutableListOf(mutableListOf<View>())
        var x = 0
        for (child in (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }) {
            if (x > 0 && x + child.measuredWidth > width) {
                rows.add(mutableListOf())
                x = 0
            }
            rows.last().add(child)
            x += child.measuredWidth
        }
        return rows
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = rows(width - paddingLeft - paddingRight).sumOf { row -> row.maxOfOrNull { it.measuredHeight } ?: 0 }
        setMeasuredDimension(width, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop
        for (row in rows(r - l - paddingLeft - paddingRight)) {
            val height = row.maxOfOrNull { it.measuredHeight } ?: 0
            var left = paddingLeft
            for (child in row) {
                val childTop = top + (height - child.measuredHeight) / 2
                child.layout(left, childTop, left + child.measuredWidth, childTop + child.measuredHeight)
                left += child.measuredWidth
            }
            top += height
        }
    }
}
