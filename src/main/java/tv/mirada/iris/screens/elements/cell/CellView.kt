package tv.mirada.iris.screens.elements.cell

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import java.util.Date
import java.util.concurrent.TimeUnit

import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.core.image.CanvasImageDownloader
import tv.mirada.iris.uiframework.utils.RectUtils
import tv.mirada.iris.uiframework.view.SimpleDrawable
import tv.mirada.iris.uiframework.view.SimpleText

/**
 * Base of the home page cells: a view that draws its cell itself (images on canvas targets,
 * texts as static layouts) instead of holding child views. Subclasses lay out their parts in
 * updateLayout, which runs on every bind and size change, and draw them in onDraw.
 *
 * typedArray holds the view's attributes (R.styleable.CellView); the subclass recycles it once
 * its own initializers have run.
 */
abstract class CellView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttrs: Int,
    defStyleRes: Int
) : View(context, attrs, defStyleAttrs, defStyleRes) {

    protected val typedArray: TypedArray =
        context.obtainStyledAttributes(attrs, R.styleable.CellView, defStyleAttrs, defStyleRes)

    protected val titleSize: Float =
        typedArray.getDimension(R.styleable.CellView_cellTitleSize, resources.getDimension(R.dimen.cell_title_size))
    protected val subtitleSize: Float =
        typedArray.getDimension(R.styleable.CellView_cellSubtitleSize, resources.getDimension(R.dimen.cell_subtitle_size))
    protected val logoSize: Int = resources.getDimensionPixelSize(R.dimen.cell_logo_size)
    protected val textAreaHeight: Int = resources.getDimensionPixelSize(R.dimen.cell_text_area_height)
    protected val horizontalMargin: Int = resources.getDimensionPixelSize(R.dimen.cell_horizontal_margin)
    protected val logoStartMargin: Int = resources.getDimensionPixelSize(R.dimen.cell_logo_start_margin)
    protected val plusLogoOffset: Int = resources.getDimensionPixelSize(R.dimen.cell_plus_logo_offset)
    private val badgeMargin: Int = resources.getDimensionPixelSize(R.dimen.cell_badge_margin)

    /**
     * The bound cell; null until bindCell.
     */
    var cell: Cell? = null
        protected set

    /**
     * The view's own area, (0, 0, width, height); set on every size change.
     */
    protected val container = Rect()

    protected val imageDownloader = CanvasImageDownloader(context)

    /**
     * True while an animated badge runs; onDraw then keeps requesting frames.
     */
    protected var isAnimated = false

    internal val plusLogo = resources.getDimensionPixelSize(R.dimen.cell_plus_logo_size).let {
        SimpleDrawable(loadDrawable(R.drawable.cell_plus_logo), it, it)
    }

    /**
     * Marks content the profile has started watching; null when the cell has no bookmark.
     */
    internal var bookmarkDrawable: SimpleDrawable? = null

    internal val newTextBackground = SimpleDrawable(loadDrawable(R.drawable.cell_new_badge_background), 0, 0)
    internal val newText = SimpleText(
        context.getString(R.string.cell_new_badge),
        createTextPaint(resources.getDimension(R.dimen.cell_new_text_size), R.color.primary_companion).apply {
            typeface = Typeface.DEFAULT_BOLD
        },
        1
    )

    open fun bindCell(cell: Cell) {
        this.cell = cell
        bookmarkDrawable = if (cell.state == Cell.CellState.BOOKMARK) {
            resources.getDimensionPixelSize(R.dimen.cell_bookmark_size).let {
                SimpleDrawable(loadDrawable(R.drawable.cell_bookmark), it, it)
            }
        } else {
            null
        }
    }

    /**
     * Places the parts of the cell in container.
     */
    abstract fun updateLayout()

    /**
     * A fixed size in the layout params is the container until the view is laid out, so a cell
     * bound before its first layout has its parts placed at once.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        if (container.isEmpty && params != null && params.width > 0 && params.height > 0) {
            container.set(0, 0, params.width, params.height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        container.set(0, 0, w, h)
        updateLayout()
    }

    /**
     * Places the badges drawn over the image: the NEW badge at the top left, the bookmark mark at
     * the top right.
     */
    protected fun layoutOverlays() {
        newText.bounds.let { textBounds ->
            RectUtils.moveToLeft(container.left + badgeMargin * 2, textBounds)
            RectUtils.moveToTop(container.top + badgeMargin * 3 / 2, textBounds)
            newTextBackground.bounds.set(textBounds)
            newTextBackground.bounds.inset(-badgeMargin, -badgeMargin / 2)
        }
        bookmarkDrawable?.bounds?.let {
            RectUtils.moveToRight(container.right - badgeMargin, it)
            RectUtils.moveToTop(container.top + badgeMargin, it)
        }
    }

    protected fun createTextPaint(size: Float, @ColorRes color: Int): TextPaint =
        TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
            textSize = size
            this.color = ContextCompat.getColor(context, color)
        }

    /**
     * The drawable of [res], or null for no resource.
     */
    protected fun loadDrawable(@DrawableRes res: Int?): Drawable? =
        res?.let { AppCompatResources.getDrawable(context, it) }

    protected fun resolveTitle(cell: Cell): String? = cell.title

    /**
     * The schedule texts of an event from [start] to [end]: the time range, and with [detailed]
     * the minutes left of an ongoing event or the length of another one. Both null without times.
     */
    protected fun formatSubtitle(start: Date?, end: Date?, detailed: Boolean): Pair<String?, String?> {
        if (start == null || end == null) return Pair(null, null)
        val timeFormat = DateFormat.getTimeFormat(context)
        val range = context.getString(
            R.string.cell_schedule_time_range,
            timeFormat.format(start),
            timeFormat.format(end)
        )
        if (!detailed) return Pair(range, null)
        val now = System.currentTimeMillis()
        val detail = if (now in start.time until end.time) {
            context.getString(
                R.string.cell_schedule_minutes_left,
                TimeUnit.MILLISECONDS.toMinutes(end.time - now).toInt()
            )
        } else {
            context.getString(
                R.string.cell_schedule_duration,
                TimeUnit.MILLISECONDS.toMinutes(end.time - start.time).toInt()
            )
        }
        return Pair(range, detail)
    }
}
