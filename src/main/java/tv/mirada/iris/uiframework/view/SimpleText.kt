/*
 * Lays out and draws wrapped, ellipsized text outside any View, with optional drawables placed
 * right after the end of its last line. updateLayout builds a StaticLayout, reserves room on the
 * last line with a right indent, and stores the rect of that line. draw then paints the layout at
 * bounds and positions each drawable against that rect. A zero bounds width lets single-line text
 * size itself; after layout, right and bottom match the layout. Changing text, endDrawables or
 * bounds needs another updateLayout call.
 */
package tv.mirada.iris.uiframework.view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import tv.mirada.iris.uiframework.utils.RectUtils
import kotlin.math.ceil
import kotlin.math.roundToInt

internal class SimpleText(
    var text: String?,
    private val paint: TextPaint,
    private val maxLines: Int = 0,
    private val lineSpacingMultiplier: Float = 1f,
    private val drawableSpacing: Int = 0,
    var endDrawables: List<Drawable> = emptyList()
) {

    companion object {
        /**
         * Indents are passed as right indents, so they shorten lines from the right; text past
         * maxLines is cut with a trailing ellipsis.
         */
        fun buildLayout(
            text: String,
            paint: TextPaint,
            width: Int,
            lineSpacingMultiplier: Float,
            maxLines: Int,
            indents: IntArray
        ): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
                .setMaxLines(maxLines)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setIncludePad(false)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIndents(null, indents)
                .setLineSpacing(0f, lineSpacingMultiplier)
                .build()
    }

    private var layout: StaticLayout? = null

    val bounds = Rect(0, 0, 0, 0)

    /**
     * Last laid-out line in layout coordinates, with right pulled in to where its text ends.
     */
    private val lastLineBounds = Rect()

    private val drawableBounds = Rect()

    init {
        updateLayout()
    }

    fun updateLayout() {
        if (text.isNullOrEmpty() && endDrawables.isEmpty()) {
            layout = null
        } else {
            val text = text ?: ""
            if (bounds.width() == 0) {
                // If no width is set, we only properly support single line drawtext.
                // If we're using more than one line in here and the consuming class hasn't set a size, let's just not even draw this.
                if (maxLines != 1) {
                    layout = null
                    return
                }
                // Example: text measuring 80.3 rounds up to 81, and two 16px drawables with
                // spacing 4 add 32 and 8, giving a width of 121.
                bounds.right = bounds.left + ceil(paint.measureText(text.toString()))
                    .toInt() + endDrawables.sumOf { it.bounds.width() } + endDrawables.size * drawableSpacing
            }
            val textWidth = if (bounds.width() == 0) {
                ceil(paint.measureText(text.toString())).toInt()
            } else {
                bounds.width()
            }
            val indents = IntArray(maxLines)
            val lastLineIndex = maxLines - 1
            val totalDrawableWidth = endDrawables.sumOf { it.bounds.width() }
            // Reserves the drawable widths plus one spacing each on line maxLines-1, which is the
            // last line when the text fills every line.
            var lastLineIndent = totalDrawableWidth + endDrawables.size * drawableSpacing
            indents[lastLineIndex] = lastLineIndent
            var newLayout = buildLayout(
                text,
                paint,
                textWidth,
                lineSpacingMultiplier,
                maxLines,
                indents
            )
            // If the end drawables don't fit after the current last line, indent that line too and rebuild.
            if (maxLines > 0
                && newLayout.lineCount < maxLines
                && indents.max() > 0
                && newLayout.getLineRight(newLayout.lineCount - 1) + indents.max() > textWidth
            ) {
                indents[newLayout.lineCount - 1] = indents.max()
                newLayout = buildLayout(
                    text,
                    paint,
                    textWidth,
                    lineSpacingMultiplier,
                    maxLines,
                    indents
                )
            }
            newLayout.getLineBounds(newLayout.lineCount - 1, lastLineBounds)
            lastLineBounds.right = newLayout.getLineRight(newLayout.lineCount - 1)
                .roundToInt()
            bounds.bottom = bounds.top + newLayout.height
            bounds.right = bounds.left + newLayout.width
            layout = newLayout
        }
    }

    fun draw(canvas: Canvas) {
        layout?.let { layout ->
            canvas.save()
            // Translating to bounds puts the canvas in layout coordinates, the same space as
            // lastLineBounds; restore undoes the translation.
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
            layout.draw(canvas)
            // A gap is left before the first drawable only when there is text; each drawable then
            // moves the offset on by its width plus the spacing.
            var offset = if (text.isNullOrEmpty()) 0 else drawableSpacing
            endDrawables.forEach { endDrawable ->
                endDrawable.copyBounds(drawableBounds)
                RectUtils.centerVertically(0.5f, drawableBounds, lastLineBounds)
                RectUtils.moveToLeft(lastLineBounds.right + offset, drawableBounds)
                endDrawable.bounds = drawableBounds
                endDrawable.draw(canvas)
                offset += endDrawable.bounds.width() + drawableSpacing
            }
            canvas.restore()
        }
    }
}
