/*
 * Draws a SimpleTristateProgressBar inside an Android View, with a thumb drawable centred on the
 * current progress point. Sizes and colors come from the IrisProgressBar styled attributes. The
 * TypedArray is kept so that drawableStateChanged can pick the progress and background colors
 * again from their color state lists whenever the view's state changes. Setters forward values to
 * the bar and invalidate. onDraw refreshes the bar's bounds and thumbBounds from the view, draws
 * the bar, then places the thumb and draws it on top.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import tv.mirada.iris.uiframework.R

internal class IrisTristateProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var blocked = false

    /*
    Kept so drawableStateChanged can resolve the styled bar colors for the current state.
    */
    private val typedArray = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.IrisProgressBar,
        0,
        0,
    )

    private val progressBar = SimpleTristateProgressBar(context).apply {
        trackHeight = typedArray.getDimensionPixelSize(
            2,
            8,
        )
        height = typedArray.getDimensionPixelSize(
            4,
            15,
        )
        gap = typedArray.getDimensionPixelSize(
            5,
            6,
        )
        progressColor = typedArray.getColor(
            3,
            ContextCompat.getColor(context, tv.mirada.iris.android.inspire.izzigo.R.color.primary_companion),
        )
        backgroundColor = typedArray.getColor(
            0,
            this.progressColor,
        )
        secondaryProgressColor = typedArray.getColor(
            1,
            3,
        )
    }

    /**
     * Uses the styled drawable first, then the bundled slider resource. When neither yields a
     * drawable, thumbHalfHeight falls back to half of 48px.
     */
    @Suppress("MagicNumber")
    private val thumb = typedArray.getDrawable(6)
        ?: ContextCompat.getDrawable(context, tv.mirada.iris.android.inspire.izzigo.R.drawable.progress_bar_slider)
    private val thumbHalfHeight = (thumb?.intrinsicHeight ?: 48) / 2
    /**
     * Scratch rect for the view's drawing rect, shared by onDraw and getThumbPositionInPixels so
     * no Rect is allocated per call.
     */
    private val thumbBounds = Rect()

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Falls back to primary_companion when the state list has no entry for the current
        // drawableState.
        typedArray.getColorStateList(3)?.let {
            progressBar.progressColor =
                it.getColorForState(
                    drawableState,
                    ContextCompat.getColor(context, tv.mirada.iris.android.inspire.izzigo.R.color.primary_companion)
                )
        }
        typedArray.getColorStateList(0)?.let {
            progressBar.backgroundColor =
                it.getColorForState(
                    drawableState,
                    ContextCompat.getColor(context, tv.mirada.iris.android.inspire.izzigo.R.color.primary_companion)
                )
        }
    }

    var max: Float
        get() = progressBar.max
        set(maxProgress) {
            progressBar.max = maxProgress
            invalidate()
        }

    var secondaryProgress: Float
        get() = progressBar.secondaryProgress
        set(progress) {
            progressBar.secondaryProgress = progress
            invalidate()
        }

    fun getThumbPositionInPixels(): Int {
        val drawingRect = thumbBounds
        getDrawingRect(drawingRect)
        val bar = progressBar
        // Progress is clamped to max first: width 300, max 100 and progress 150 give 300, so the
        // result never lies past the right edge.
        return ((drawingRect.width() * bar.progress.coerceAtMost(bar.max)) / bar.max).toInt()
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        getDrawingRect(thumbBounds)
        getDrawingRect(progressBar.bounds)

        progressBar.draw(canvas)

        // Update thumb drawable state
        thumb?.state = drawableState

        // Example: a width of 300, max 60 and progress 15 give 75, so the thumb centre sits 75px
        // from the left edge.
        val progressWidth = thumbBounds.width() * progressBar.progress / progressBar.max
        thumb?.let {
            // Position the thumb around the current progress
            val xPosition = thumbBounds.left + progressWidth.toInt()
            // The half height is used on both axes, so the thumb is laid out in a square box: with
            // a half height of 24 and an x of 75 it spans 51 to 99.
            val left = xPosition - thumbHalfHeight
            val right = xPosition + thumbHalfHeight

            val centerY = thumbBounds.centerY()
            val top = centerY - thumbHalfHeight
            val bottom = centerY + thumbHalfHeight

            it.setBounds(left, top, right, bottom)
        }
        thumb?.draw(canvas)
    }

    fun setBarColor(color: Int) {
        progressBar.progressColor = color
        invalidate()
    }

    fun setPrimaryProgress(progress: Float) {
        progressBar.progress = progress
        invalidate()
    }

    fun setProgress(progress: Float) {
        setPrimaryProgress(progress)
    }

}
