/*
 * Paints a horizontal progress bar onto a canvas without being a View. The filled part is a pill,
 * and after a gap a thinner track covers the rest, both centred vertically in bounds. Two
 * ObservableProperty delegates push each color change straight into its Paint, so draw only reads
 * the paints. Nothing is drawn until progress is set.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.dpToPx

internal class SimpleProgressBar(context: Context) {

    /**
     * Callers overwrite this rect before each draw; only its left, top, width and height are used.
     */
    val bounds = Rect(0, 0, 0, dpToPx(8).toInt())

    var max = 100f

    var progress: Float? = null
    var trackHeight = dpToPx(1).toInt()
    var gap = dpToPx(2).toInt()
    var height = dpToPx(4).toInt()

    var progressColor by ProgressColorObserver(context)
    /**
     * Starts out equal to the initial progress color.
     */
    var backgroundColor by BackgroundColorObserver(progressColor)

    private val progressPaint = Paint().apply {
        color = progressColor
        flags = Paint.ANTI_ALIAS_FLAG
    }
    private val backgroundPaint = Paint().apply {
        color = backgroundColor
        flags = Paint.ANTI_ALIAS_FLAG
    }

    /**
     * afterChange runs only on later assignments, so the paint, which is created after this
     * delegate, takes its first color in its own apply block.
     */
    private inner class ProgressColorObserver(
        context: Context,
    ) : ObservableProperty<Int>(ContextCompat.getColor(context, R.color.primary_leanback)) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            progressPaint.color = newValue
        }
    }

    private inner class BackgroundColorObserver(initialColor: Int) :
        ObservableProperty<Int>(initialColor) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            backgroundPaint.color = newValue
        }
    }

    fun draw(canvas: Canvas) {

        progress?.let { progressValue ->
            val bounds = bounds
            val boundsShift = bounds.height() / 2f
            // A corner radius of half the height rounds each end fully.
            val progressHalfHeight = height / 2f
            val backgroundHalfHeight = trackHeight / 2f
            // Example: a bounds width of 200, max 100 and progress 25 give 50; with a gap of 6 the
            // track runs from 56 to 200.
            val drawnProgress = progressValue * bounds.width() / max
            val backgroundStart = drawnProgress + gap
            val topOffset = boundsShift - backgroundHalfHeight
            val bottomOffset = boundsShift + backgroundHalfHeight
            val right = bounds.width().toFloat()

            // Progress
            canvas.drawRoundRect(
                bounds.left + 0f,
                boundsShift - progressHalfHeight + bounds.top,
                drawnProgress + bounds.left,
                boundsShift + progressHalfHeight + bounds.top,
                progressHalfHeight,
                progressHalfHeight,
                progressPaint
            )

            // Background
            if (right > backgroundStart) {
                // The track is skipped when progress plus the gap reaches the right edge, for
                // example when progress is at max.
                canvas.drawRoundRect(
                    bounds.left + backgroundStart,
                    topOffset + bounds.top,
                    right + bounds.left,
                    bottomOffset + bounds.top,
                    backgroundHalfHeight,
                    backgroundHalfHeight,
                    backgroundPaint
                )
            }
        }

    }

}
