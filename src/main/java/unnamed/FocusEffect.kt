package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * The focus highlight of a focusable view: a rounded outline drawn over the view while it holds
 * the focus.
 */
class FocusEffect(context: Context, attrs: AttributeSet?) {

    private val strokeWidth = context.resources.getDimension(R.dimen.focus_effect_stroke_width)
    private val cornerRadius = context.resources.getDimension(R.dimen.focus_effect_corner_radius)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@FocusEffect.strokeWidth
        color = ContextCompat.getColor(context, R.color.focus_effect_stroke)
    }

    fun draw(view: View, canvas: Canvas) {
        if (!view.isFocused) return
        val inset = strokeWidth / 2
        canvas.drawRoundRect(
            view.scrollX + inset,
            view.scrollY + inset,
            view.scrollX + view.width - inset,
            view.scrollY + view.height - inset,
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    /**
     * The outline follows the focus, so the view is redrawn when it gains or loses it.
     */
    fun onFocusChanged(view: View) {
        view.invalidate()
    }
}
