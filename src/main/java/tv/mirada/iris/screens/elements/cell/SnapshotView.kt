/*
 * Draws a snapshot cell straight onto the canvas from drawable and text helpers held as fields: a
 * background image, an optional logo, a title with subtitle, detail or a progress bar, badges and
 * a dimming veil. bindCell copies text from the Cell, clears the three image targets, runs
 * updateLayout and only then starts image loads, because the load sizes are read from the bounds
 * that layout sets. updateLayout positions the image targets, text area, logo and icons, then
 * calls layoutTexts to place the texts inside textArea. refreshSchedule recomputes only the
 * time-based text. The single imageDownloader is reconfigured before each load, so its settings
 * must be assigned right before each load call.
 */
package tv.mirada.iris.screens.elements.cell

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.core.image.CanvasTarget
import tv.mirada.iris.uiframework.utils.RectUtils
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.view.SimpleDrawable
import tv.mirada.iris.uiframework.view.SimpleProgressBar
import tv.mirada.iris.uiframework.view.SimpleText

class SnapshotView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttrs: Int,
    defStyleRes: Int
) : CellView(context, attrs, defStyleAttrs, defStyleRes) {

    private val titleText = SimpleText(
        null,
        createTextPaint(titleSize, R.color.primary_companion),
        1,
        0.8f,
        dpToPx(4, resources)
    )
    private val subtitleText: SimpleText
    private val detailText: SimpleText

    init {
        // Subtitle and detail share one paint.
        val subtitlePaint = createTextPaint(subtitleSize, R.color.secondary)
        subtitleText = SimpleText(null, subtitlePaint, 1, 0.8f)
        detailText = SimpleText(null, subtitlePaint, 1, 0.8f)
    }

    private val progressBar = SimpleProgressBar(context)
    /**
     * Gradient and veil start with zero size; layoutTexts gives them their bounds on every layout.
     */
    private val gradient = SimpleDrawable(loadDrawable(R.drawable.cell_gradient), 0, 0)
    private val veil = SimpleDrawable(loadDrawable(R.drawable.cell_veil), 0, 0)
    /**
     * Fixed at 144 by 96 dp; only its bottom edge is moved, in layoutTexts.
     */
    private val subscriptionBadge = SimpleDrawable(
        loadDrawable(R.drawable.poster_subscription_background_top_right),
        dpToPx(144, resources),
        dpToPx(96, resources)
    )
    /**
     * The second lambda loads the cell's fallbackImage at the full container size, with the
     * generic snapshot image as both placeholder and error image, and returns without loading when
     * the cell has no fallback image.
     */
    private val backgroundTarget = CanvasTarget({ invalidate() }) {
        // Requests the cell's fallback image into the fallback target.
        val locator = cell?.fallbackImage ?: return@CanvasTarget

        imageDownloader.scaleType = ImageView.ScaleType.CENTER_CROP
        imageDownloader.locator = locator
        imageDownloader.placeholderRes = R.drawable.snapshot_generic
        imageDownloader.errorRes = R.drawable.snapshot_generic
        imageDownloader.load(fallbackBackgroundTarget, container.width(), container.height(), layerType == View.LAYER_TYPE_HARDWARE)
    }
    /**
     * Always covers and crops to the whole container, unlike backgroundTarget, which shrinks to a
     * centered square for icon cells.
     */
    private val fallbackBackgroundTarget = CanvasTarget({ invalidate() }).apply {
        startScale = CanvasTarget.ScaleType.CENTER_CROP
        endScale = CanvasTarget.ScaleType.CENTER_CROP
    }
    private val layoutRect = Rect()
    private val channelBackground = SimpleDrawable(loadDrawable(R.drawable.snapshot_channel_bg), 0, 0)
    private val selectedIcon = SimpleDrawable(loadDrawable(R.drawable.icon_selected), 0, 0)
    /**
     * A logoSize square whose size never changes; updateLayout only moves it, so bindCell can load
     * the logo at bounds.width().
     */
    private val logoTarget = CanvasTarget({ invalidate() }).apply {
        bounds.set(0, 0, logoSize, logoSize)
        startScale = CanvasTarget.ScaleType.CENTER_FIT
        endScale = CanvasTarget.ScaleType.CENTER_FIT
    }
    /**
     * Height stays textAreaHeight; updateLayout sets its horizontal edges and moves its bottom.
     */
    private val textArea = Rect(0, 0, 0, textAreaHeight)

    private val hasLogo get() = cell?.logo != null || cell?.logoFallback != null
    private val hasStartover get() = cell?.startover == true
    /**
     * True when any of progress, subtitle or detail is set; bindCell and refreshSchedule use it to
     * decide whether to fall back to the cell's own subtitle and detail.
     */
    private val hasSubtitles get() =  progressBar.progress != null || subtitle != null || detail != null

    var title: String? = null
    var subtitle: String? = null
    var detail: String? = null
    var showVeil = false
    /**
     * A separate mutated copy, so the tint applied in updateLayout does not change other drawables
     * loaded from the same resource.
     */
    private val startoverIcon = loadDrawable(R.drawable.startover)?.constantState?.newDrawable()?.mutate()

    /**
     * Declared after all the field initializers, so it runs after they have been set up.
     */
    init {
        typedArray.recycle()
    }

    /**
     * Schedule text from updateSubtitles wins; only when it yields no progress, subtitle or detail
     * are the cell's own non-blank subtitle and detail used. For example, a blank title becomes
     * null, updateSubtitles clears everything, hasSubtitles is false, and cell.subtitle is shown.
     */
    override fun bindCell(cell: Cell) {
        super.bindCell(cell)

        title = resolveTitle(cell).takeIf { !it.isNullOrBlank() }
        contentDescription = title

        updateSubtitles()

        if(!hasSubtitles) {
            subtitle = cell.subtitle.takeIf {it?.isNotBlank() == true }
            detail = cell.detail.takeIf {it?.isNotBlank() == true }
        }

        showVeil = cell.dimmed

        // Cleared so images from the previously bound cell are not drawn while the new ones load.
        backgroundTarget.clear()
        fallbackBackgroundTarget.clear()
        logoTarget.clear()

        // Must run before the loads below, which take their sizes from the bounds set here.
        updateLayout()

        this.cell?.let { cell ->

            val placeholder_resource = when(cell.imageFormat) {
                Cell.ImageFormat.ICON -> R.drawable.generic_channel_logo
                else -> R.drawable.snapshot_generic
            }
            val targetRect = backgroundTarget.bounds
            cell.imageLocator.let { locator ->
                when(cell.imageFormat) {
                    // Icon images are fitted inside the square so the whole image stays visible.
                    Cell.ImageFormat.ICON -> {
                        imageDownloader.scaleType = ImageView.ScaleType.FIT_CENTER
                        imageDownloader.locator = locator
                        imageDownloader.errorRes = placeholder_resource

                        imageDownloader.load(backgroundTarget, targetRect.width(), targetRect.height(), layerType == View.LAYER_TYPE_HARDWARE)
                    } else -> {
                    imageDownloader.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageDownloader.locator = locator
                    imageDownloader.placeholderRes = placeholder_resource
                    imageDownloader.errorRes = placeholder_resource
                    imageDownloader.load(backgroundTarget, targetRect.width(), targetRect.height(), layerType == View.LAYER_TYPE_HARDWARE)
                }
                }
            }
        }


        // The logo load reuses the same downloader, so its settings are reassigned; width is
        // passed for both sides because logoTarget is square.
        imageDownloader.scaleType = ImageView.ScaleType.FIT_CENTER
        imageDownloader.locator =  this.cell?.logo
        imageDownloader.errorRes = this.cell?.logoFallback
        logoTarget.bounds.let {
            imageDownloader.load(logoTarget, it.width(), it.width(), layerType == View.LAYER_TYPE_HARDWARE)
        }
    }

    override fun updateLayout() {
        if(cell == null) return // Nothing to lay out until a cell is bound.

        invalidate()

        container.let { container ->
            layoutRect.set(container)
            var scaleType = CanvasTarget.ScaleType.CENTER_CROP
            channelBackground.visible = false

            // Icon cells shrink the background to a square of 48% of the container height, placed
            // by centerInContainer with factors 0.5 and 0.33, fitted rather than cropped, over a
            // channel background filling the container. A height of 180 px gives 86.4, truncated
            // to 86 px.
            if(cell?.imageFormat == Cell.ImageFormat.ICON) {
                val logoSide = container.height() * 0.48f
                val logoWidth = logoSide.toInt()
                layoutRect.set(0, 0, logoWidth, logoWidth)
                RectUtils.centerInContainer(layoutRect, this.container, 0.5f, 0.33f)
                scaleType = CanvasTarget.ScaleType.CENTER_FIT
                channelBackground.bounds.set(this.container)
                channelBackground.visible = true
            }

            backgroundTarget.apply {
                bounds.set(layoutRect)
                startBounds.set(layoutRect)
                endBounds.set(layoutRect)

                startScale = scaleType
                endScale = scaleType
            }

            fallbackBackgroundTarget.apply {
                bounds.set(this@SnapshotView.container)
                startBounds.set(this@SnapshotView.container)
                endBounds.set(this@SnapshotView.container)
            }
        }

        invalidate()

        // With width 300, margin 16 and a 48 px logo, the text area runs from 64 to 284; its
        // bottom sits 2 dp above the container bottom.
        textArea.left = horizontalMargin
        if (hasLogo) textArea.left += logoTarget.bounds.width()
        textArea.right = container.width() - horizontalMargin
        RectUtils.moveToBottom(container.bottom - dpToPx(2, resources), textArea)
        invalidate()

        // A hidden logo is moved to start 120 px below the container bottom, outside the clip set
        // in onDraw, so it is never drawn visibly.
        val hiddenLogoOffset = 120
        if(cell?.hideLogo!!) {
            logoTarget.bounds.apply {
                RectUtils.moveToTop(container.bottom + hiddenLogoOffset, this)
            }
        } else {
            // The logo sits at logoStartMargin, centered vertically on textArea; endBounds copies
            // that position, and the plus logo's top-right corner is pushed plusLogoOffset beyond
            // the logo's top-right corner.
            logoTarget.bounds.apply {
                RectUtils.moveToLeft(logoStartMargin, this)
                RectUtils.centerVertically(0.5f, this, textArea)
                logoTarget.endBounds.set(this)

                with(plusLogo.bounds) {
                    RectUtils.moveToRight(logoTarget.bounds.right + plusLogoOffset, this)
                    RectUtils.moveToTop(logoTarget.bounds.top - plusLogoOffset, this)
                }
            }
        }

        layoutTexts()
        layoutOverlays()
        // Reset before the badge check; it becomes true only if the new badge is Animatable, and
        // onDraw keeps requesting frames while it is true.
        isAnimated = false

        // The startover icon appears only for startover cells, tinted with the feature colour and
        // sized 24 dp; the badge is 16 dp. Both trail the title, startover first, with nulls
        // dropped.
        val startoverDrawable = startoverIcon.takeIf { hasStartover }?.apply {
            setTint(ContextCompat.getColor(context, R.color.feature))
        }?.also {
            it.setBounds(0, 0, dpToPx(24, resources), dpToPx(24, resources))
        }

        val badgeDrawable = loadDrawable(cell?.badgeIcon)?.also {
            (it as? Animatable)?.let {
                isAnimated = true
                it.start()
            }
            it.setBounds(0, 0, dpToPx(16, resources), dpToPx(16, resources))
        }

        titleText.endDrawables = arrayOf(startoverDrawable, badgeDrawable).filterNotNull()

        // Shown only for selected cells, as a 23 dp square offset 16 dp right and 8 dp down.
        selectedIcon.let {
            it.visible = cell?.selected == true
            it.bounds.apply {
                set(0, 0, dpToPx(23, resources), dpToPx(23, resources))
                offsetTo(dpToPx(16, resources), dpToPx(8, resources))
            }
        }
    }

    /**
     * Without a title, schedule text and progress are cleared. Otherwise progress is set only
     * while EventUtil reports the event as ongoing, and the formatted subtitle and detail are kept
     * only when non-blank.
     */
    fun updateSubtitles() {
        val title = title
        if (title == null) {
            progressBar.progress = null
            subtitle = null
            detail = null
        } else {
            val startTime = cell?.startTime
            val endTime = cell?.endTime
            progressBar.progress = (if (EventUtil.isOngoing(startTime, endTime)) {
                EventUtil.progressPercent(startTime, endTime)
            } else null)?.toFloat()

            val (formattedSubtitle, formattedDetail) = formatSubtitle(cell?.startTime, cell?.endTime, CapabilityDecisions.getInstance().showDetailedSchedule())
            subtitle=  formattedSubtitle?.takeIf { !it.isBlank() }
            detail = formattedDetail?.takeIf { !it.isBlank() }
        }
    }

    /**
     * Acts only when both start and end times exist; it repeats bindCell's subtitle choice and
     * re-lays out the texts, leaving images and the rest of the layout untouched.
     */
    fun refreshSchedule() {
        if (cell?.startTime != null && cell?.endTime != null) {
            updateSubtitles()
            if (!hasSubtitles) {
                subtitle = cell?.subtitle.takeIf { it?.isNotBlank() == true }
                detail = cell?.detail.takeIf { it?.isNotBlank() == true }
            }
            layoutTexts()
        }
    }

    /**
     * The title spans textArea's width; subtitle and detail bounds are emptied so updateLayout
     * sizes them from their new text, then subtitle is aligned to textArea's left edge and detail
     * to its right edge.
     */
    fun layoutTexts() {
        invalidate()
        val hasIcon = cell?.badgeIcon != null

        titleText.text = title
        titleText.apply {
            bounds.right = textArea.right
            bounds.left = textArea.left
            updateLayout()
        }

        subtitleText.text = subtitle
        subtitleText.apply {
            bounds.setEmpty()
            updateLayout()
        }

        detailText.text = detail
        detailText.apply {
            bounds.setEmpty()
            updateLayout()
        }

        RectUtils.moveToLeft(textArea.left, subtitleText.bounds)
        RectUtils.moveToRight(textArea.right, detailText.bounds)

        // A progress bar takes precedence: title and bar are stacked in textArea. Otherwise the
        // subtitle stacks under the title with detail sharing its top, or the title is centered
        // alone.
        if (progressBar.progress != null) {
            progressBar.bounds.apply {
                left = textArea.left
                right = textArea.right
            }
            RectUtils.stackVerticallyCentered(titleText.bounds, progressBar.bounds, textArea)
        } else {
            when {
                hasSubtitles -> {
                    RectUtils.stackVerticallyCentered(titleText.bounds, subtitleText.bounds, textArea)
                    RectUtils.moveToTop(subtitleText.bounds.top, detailText.bounds)
                }
                else -> RectUtils.centerVertically(0.5f, titleText.bounds, textArea)
            }
        }

        // The gradient covers the bottom 81 dp of the layout height and shows only behind a
        // non-blank title; the subscription badge appears only when the gradient is hidden and a
        // logo, startover icon or badge icon exists.
        gradient.bounds.let {
            it.set(
                0, layoutParams.height - dpToPx(81, resources),
                container.right, container.bottom
            )
            gradient.visible = !title.isNullOrBlank()

            veil.bounds.set(container)
            RectUtils.moveToBottom(container.bottom, subscriptionBadge.bounds)


            subscriptionBadge.visible = !gradient.visible && (hasLogo || hasStartover || hasIcon)
        }
    }

    /**
     * Everything is clipped to container and drawn back to front: backgrounds and gradient, then
     * super.onDraw, then logo, texts and indicators, with the veil last so it dims all beneath it.
     * While an animated badge runs, each frame requests the next.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.clipRect(container)

        channelBackground.draw(canvas)
        backgroundTarget.draw(canvas)
        fallbackBackgroundTarget.draw(canvas)
        gradient.draw(canvas)
        subscriptionBadge.draw(canvas)

        super.onDraw(canvas)

        logoTarget.draw(canvas)

        if (cell?.showPlusLogo == true) {
            plusLogo.draw(canvas)
        }

        titleText.draw(canvas)
        subtitleText.draw(canvas)
        detailText.draw(canvas)
        progressBar.draw(canvas)
        bookmarkDrawable?.draw(canvas)

        if (cell?.state == Cell.CellState.NEW_EPISODE && cell?.newBadgeHidden == false) {
            newTextBackground.draw(canvas)
            newText.draw(canvas)
        }

        selectedIcon.draw(canvas)

        if(isAnimated) {
            postInvalidateOnAnimation()
        }

        if(showVeil) veil.draw(canvas)
    }
}
