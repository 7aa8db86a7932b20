package tv.mirada.iris.uiframework.core.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image drawn straight onto a view's canvas instead of into an ImageView. A request manager
 * fills it (setImage, onImageLoaded, setErrorDrawable); the owning view draws it in its onDraw.
 *
 * @param invalidate called whenever the target changes and its view must be redrawn.
 * @param onError called when the load failed and the error drawable was set.
 */
class CanvasTarget(
    private val invalidate: () -> Unit,
    private val onError: (() -> Unit)? = null,
) {

    enum class ScaleType {
        CENTER_CROP,
        CENTER_FIT,
    }

    /**
     * Where the target draws. startBounds, when set, holds the placeholder or error drawable and
     * endBounds the loaded image; an empty one falls back to bounds.
     */
    val bounds = Rect()
    val startBounds = Rect()
    val endBounds = Rect()

    var startScale = ScaleType.CENTER_CROP
    var endScale = ScaleType.CENTER_CROP

    /**
     * The loaded image, null until a load succeeds.
     */
    var bitmap: Bitmap? = null
        private set

    /**
     * True from the placeholder of a request until its image or its error arrives.
     */
    var isLoading = false
        private set

    private var drawable: Drawable? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val srcRect = Rect()
    private val dstRect = Rect()

    /**
     * The loaded image replaces any placeholder.
     */
    fun setImage(bitmap: Bitmap) {
        this.bitmap = bitmap
        drawable = null
        invalidate()
    }

    /**
     * A placeholder shown while the request runs (null shows nothing).
     */
    fun setImage(drawable: Drawable?) {
        bitmap = null
        this.drawable = drawable
        isLoading = true
        invalidate()
    }

    fun onImageLoaded() {
        isLoading = false
        invalidate()
    }

    fun setErrorDrawable(drawable: Drawable?) {
        bitmap = null
        this.drawable = drawable
        isLoading = false
        invalidate()
        onError?.invoke()
    }

    /**
     * Drops the image and any placeholder, so nothing is drawn until the next load.
     */
    fun clear() {
        bitmap = null
        drawable = null
        isLoading = false
        invalidate()
    }

    fun draw(canvas: Canvas) {
        val bitmap = bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            val area = if (endBounds.isEmpty) bounds else endBounds
            if (area.isEmpty) return
            fit(bitmap.width, bitmap.height, area, endScale)
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
            return
        }
        val drawable = drawable ?: return
        val area = if (startBounds.isEmpty) bounds else startBounds
        if (area.isEmpty) return
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            drawable.bounds = area
            drawable.draw(canvas)
            return
        }
        fit(drawable.intrinsicWidth, drawable.intrinsicHeight, area, startScale)
        canvas.save()
        canvas.clipRect(area)
        // A cropped drawable is drawn at its scaled size around the area's centre and clipped.
        drawable.bounds = if (startScale == ScaleType.CENTER_CROP) scaledAround(area, drawable) else dstRect
        drawable.draw(canvas)
        canvas.restore()
    }

    /**
     * Sets srcRect (the part of the image shown) and dstRect (where it goes in area).
     */
    private fun fit(width: Int, height: Int, area: Rect, scaleType: ScaleType) {
        when (scaleType) {
            ScaleType.CENTER_CROP -> {
                val scale = max(area.width().toFloat() / width, area.height().toFloat() / height)
                val srcWidth = (area.width() / scale).roundToInt().coerceAtMost(width)
                val srcHeight = (area.height() / scale).roundToInt().coerceAtMost(height)
                srcRect.set(0, 0, srcWidth, srcHeight)
                srcRect.offset((width - srcWidth) / 2, (height - srcHeight) / 2)
                dstRect.set(area)
            }
            ScaleType.CENTER_FIT -> {
                val scale = min(area.width().toFloat() / width, area.height().toFloat() / height)
                val dstWidth = (width * scale).roundToInt()
                val dstHeight = (height * scale).roundToInt()
                srcRect.set(0, 0, width, height)
                dstRect.set(0, 0, dstWidth, dstHeight)
                dstRect.offset(area.centerX() - dstWidth / 2, area.centerY() - dstHeight / 2)
            }
        }
    }

    private fun scaledAround(area: Rect, drawable: Drawable): Rect {
        val scale = max(
            area.width().toFloat() / drawable.intrinsicWidth,
            area.height().toFloat() / drawable.intrinsicHeight
        )
        val width = (drawable.intrinsicWidth * scale).roundToInt()
        val height = (drawable.intrinsicHeight * scale).roundToInt()
        return Rect(0, 0, width, height).apply { offset(area.centerX() - width / 2, area.centerY() - height / 2) }
    }
}
