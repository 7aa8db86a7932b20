/*
 * Shows one cell's image clipped to a rounded path, with a title strip, bookmark and dim veil
 * drawn over it. bindCell clears both canvas targets, lays out, then loads the cell's image into
 * imageTarget through the shared downloader. If that load fails, imageTarget's error callback
 * loads the cell's fallback image into fallbackTarget. updateLayout recomputes every bound from
 * container, and onDraw draws the parts in that stacking order inside the clip.
 */
package tv.mirada.iris.screens.elements.cell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.core.image.CanvasTarget
import tv.mirada.iris.uiframework.utils.RectUtils
import tv.mirada.iris.uiframework.view.SimpleDrawable
import tv.mirada.iris.uiframework.view.SimpleText

/**
 * A cell showing only its image, clipped to a rounded rectangle of [radius] (a circle when the
 * radius is half the side of a square view), with its title along the bottom when it has one.
 * Used for posters, reduced snapshots and actors.
 */
class ReducedView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    defStyleRes: Int = 0
) : CellView(context, attrs, defStyleAttrs, defStyleRes) {

    /**
     * Corner radius of the image in pixels.
     */
    var radius = 0f
        set(value) {
            // Rebuilds the clip path and the title's visibility at once, so a radius set after
            // binding takes effect without a rebind.
            field = value
            updateLayout()
        }

    private val imageTarget = CanvasTarget({ invalidate() }) {
        // The main image failed: the cell's fallback image is loaded over it.
        val locator = cell?.fallbackImage ?: return@CanvasTarget
        imageDownloader.scaleType = ImageView.ScaleType.CENTER_CROP
        imageDownloader.locator = locator
        imageDownloader.placeholderRes = R.drawable.snapshot_generic
        imageDownloader.errorRes = R.drawable.snapshot_generic
        imageDownloader.load(fallbackTarget, container.width(), container.height(), layerType == View.LAYER_TYPE_HARDWARE)
    }
    /**
     * Only invalidates on load; there is no further fallback if this load fails too.
     */
    private val fallbackTarget = CanvasTarget({ invalidate() })
    private val titleText = SimpleText(null, createTextPaint(subtitleSize, R.color.primary_companion), 1)
    private val gradient = SimpleDrawable(loadDrawable(R.drawable.cell_gradient), 0, 0)
    private val veil = SimpleDrawable(loadDrawable(R.drawable.cell_veil), 0, 0)
    private val clipPath = Path()

    init {
        // CellView's initializers have already read titleSize and subtitleSize from the array; it
        // must not be read after this.
        typedArray.recycle()
    }

    fun bind(cell: Cell) {
        bindCell(cell)
    }

    override fun bindCell(cell: Cell) {
        super.bindCell(cell)
        // A blank title counts as none, so neither the content description nor the gradient strip
        // shows for it.
        val title = resolveTitle(cell).takeIf { !it.isNullOrBlank() }
        contentDescription = title
        titleText.text = title

        // Clearing both targets keeps a reused view from showing the previous cell's image or
        // fallback until the new load lands.
        imageTarget.clear()
        fallbackTarget.clear()
        updateLayout()

        imageDownloader.scaleType = ImageView.ScaleType.CENTER_CROP
        imageDownloader.locator = cell.imageLocator
        imageDownloader.placeholderRes = R.drawable.snapshot_generic
        imageDownloader.errorRes = R.drawable.snapshot_generic
        imageDownloader.load(imageTarget, container.width(), container.height(), layerType == View.LAYER_TYPE_HARDWARE)
    }

    override fun updateLayout() {
        invalidate()
        imageTarget.bounds.set(container)
        fallbackTarget.bounds.set(container)
        veil.bounds.set(container)
        clipPath.reset()
        clipPath.addRoundRect(RectF(container), radius, radius, Path.Direction.CW)

        // The title spans the width less a margin on each side. Its height comes from
        // titleText.updateLayout, and then it is moved to sit half a margin above the bottom.
        titleText.bounds.set(horizontalMargin, 0, container.width() - horizontalMargin, 0)
        titleText.updateLayout()
        RectUtils.moveToBottom(container.bottom - horizontalMargin / 2, titleText.bounds)
        // The gradient reaches one margin above the title's top, down to the bottom edge.
        gradient.bounds.set(container.left, titleText.bounds.top - horizontalMargin, container.right, container.bottom)
        // The title is written over the image only on rectangular cells.
        gradient.visible = radius < container.height() / 2f && !titleText.text.isNullOrBlank()
        layoutOverlays()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Every part, the bookmark and veil included, is clipped to the rounded shape. The
        // save/restore pair keeps that clip away from super.onDraw.
        canvas.clipPath(clipPath)
        imageTarget.draw(canvas)
        // Drawn after the main image so a loaded fallback covers the failed one.
        fallbackTarget.draw(canvas)
        if (gradient.visible) {
            gradient.draw(canvas)
            titleText.draw(canvas)
        }
        bookmarkDrawable?.draw(canvas)
        // Drawn last so it dims everything beneath it.
        if (cell?.dimmed == true) veil.draw(canvas)
        canvas.restore()
        super.onDraw(canvas)
    }
}
