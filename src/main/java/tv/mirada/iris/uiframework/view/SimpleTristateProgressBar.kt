package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.dpToPx

/**
 * A bar in three parts drawn into [bounds]: the progress, then the secondary progress (e.g. what
 * can be reached), then the track for the rest. All values are in the same unit as [max].
 */
internal class SimpleTristateProgressBar(context: Context) {

    val bounds = Rect(0, 0, 0, dpToPx(8))

    var max = 100f
    var progress = 0f
    var secondaryProgress = 0f

    var trackHeight = dpToPx(1)
    var gap = dpToPx(2)
    var height = dpToPx(4)

    var progressColor: Int = ContextCompat.getColor(context, R.color.primary_leanback)
        set(value) {
            field = value
            progressPaint.color = value
        }
    var backgroundColor: Int = progressColor
        set(value) {
            field = value
            backgroundPaint.color = value
        }
    /**
     * The secondary part's colour, as the styled attribute gives it.
     */
    var secondaryProgressColor: Int = 0
        set(value) {
            field = value
            secondaryPaint.color = value
        }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = progressColor }
    private val secondaryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = secondaryProgressColor }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }

    fun draw(canvas: Canvas) {
        if (max <= 0f) return
        val width = bounds.width().toFloat()
        val centerY = bounds.top + bounds.height() / 2f
        val progressEnd = bounds.left + width * progress.coerceIn(0f, max) / max
        val secondaryEnd = bounds.left + width * secondaryProgress.coerceIn(0f, max) / max
        val halfHeight = height / 2f
        val trackHalfHeight = trackHeight / 2f

        // Track, from the end of what is reached (plus the gap) to the right edge
        val trackStart = maxOf(progressEnd, secondaryEnd) + gap
        if (trackStart < bounds.right) {
            canvas.drawRoundRect(trackStart, centerY - trackHalfHeight, bounds.right.toFloat(),
                centerY + trackHalfHeight, trackHalfHeight, trackHalfHeight, backgroundPaint)
        }
        // Secondary progress, beyond the progress
        if (secondaryEnd > progressEnd) {
            canvas.drawRoundRect(progressEnd, centerY - trackHalfHeight, secondaryEnd,
                centerY + trackHalfHeight, trackHalfHeight, trackHalfHeight, secondaryPaint)
        }
        // Progress
        canvas.drawRoundRect(bounds.left.toFloat(), centerY - halfHeight, progressEnd,
            centerY + halfHeight, halfHeight, halfHeight, progressPaint)
    }
}
