package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * A view that draws bitmaps: one stretched over a horizontal span, centred on the view's middle,
 * or one placed at a point.
 */
open class BitmapCanvasView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val spanBounds = Rect()

    /**
     * Stretches [bitmap] from [startX] to [endX], at its own height, centred vertically.
     * Nothing is drawn for an empty span or without a bitmap.
     */
    fun drawBitmapSpan(startX: Int, endX: Int, bitmap: Bitmap?, canvas: Canvas) {
        if (bitmap == null || endX <= startX) return
        val top = height / 2 - bitmap.height / 2
        spanBounds.set(startX, top, endX, top + bitmap.height)
        canvas.drawBitmap(bitmap, null, spanBounds, null)
    }

    /**
     * Draws [bitmap] at ([x] + [offsetX], [y]), less its width divided by [widthDivisor] and its
     * height divided by [heightDivisor] (2 and 2 centre it on the point). [bounds], when given,
     * receives where it was drawn. Nothing is drawn without a bitmap.
     */
    fun drawBitmapAt(
        bitmap: Bitmap?, x: Int, y: Int, offsetX: Int, widthDivisor: Int, heightDivisor: Int,
        canvas: Canvas, bounds: Rect?
    ) {
        if (bitmap == null) return
        val left = x + offsetX - bitmap.width / widthDivisor
        val top = y - bitmap.height / heightDivisor
        canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), null)
        bounds?.set(left, top, left + bitmap.width, top + bitmap.height)
    }
}
