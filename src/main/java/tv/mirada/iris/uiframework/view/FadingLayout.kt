/*
 * Fades a frame layout's children out along one axis. Children are drawn into an offscreen layer,
 * and a rectangle painted with a DST_IN linear gradient then scales the layer's alpha. The
 * gradient shader is built lazily in dispatchDraw from the current size, orientation and fade
 * attributes. It is set to null whenever orientation changes or the size along the fading axis
 * changes, so the next draw rebuilds it. Gradient colors and stop positions can come from
 * comma-separated XML strings.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import tv.mirada.iris.uiframework.R

class FadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, 0, 0) {
    enum class Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * DST_IN keeps the drawn children only as far as the paint is opaque, so black keeps them and
     * transparent erases them.
     */
    private val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
    private val clipBounds = Rect()
    private var gradientColors = intArrayOf(Color.BLACK, Color.TRANSPARENT)
    /**
     * With these defaults, alpha falls linearly from opaque to clear over the first 85% of the
     * gradient span and stays clear after it.
     */
    private var gradientPositions = floatArrayOf(0f, 0.85f)
    var fadingEnabled = true
    var orientation = Orientation.VERTICAL
        set(value) {
            field = value
            // A null shader makes the next dispatchDraw rebuild the gradient for the new axis.
            paint.shader = null
        }

    private var fadeSize = 0f
    private var fadeFraction = 0f

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.FadingLayout, 0, 0)
            fadeSize = a.getDimension(0, fadeSize)
            fadeFraction = a.getFloat(1, fadeFraction)
            // The style attributes are read by index: 0 size, 1 fraction, 2 colors, 3 positions, 4
            // orientation ordinal.
            orientation = Orientation.values()[a.getInt(4, 0)]

            val colors = a.getString(2)
            val positions = a.getString(3)

            // LinearGradient needs as many positions as colors, so an invalid entry dropped from
            // one list must be matched by a change in the other.
            if (colors != null) {
                gradientColors =
                    colors.split(",")
                        .mapNotNull {
                            // parseColor throws on invalid colors; those are skipped
                            runCatching { Color.parseColor(it) }.getOrNull()
                        }
                        .toIntArray()
            }

            if (positions != null) {
                gradientPositions =
                    positions
                        .split(",")
                        .mapNotNull { it.toFloatOrNull() }
                        .toFloatArray()
            }

            a.recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!fadingEnabled) {
            super.dispatchDraw(canvas)
            return
        }

        if (paint.shader == null) {
            val size = when (orientation) {
                Orientation.VERTICAL -> height
                Orientation.HORIZONTAL -> width
            }

            // fadeFraction wins over fadeSize. E.g. height 200 with fraction 0.15 starts the fade
            // at 170; with fadeSize 40 instead it starts at 160.
            val fadingPos = when {
                // If using fadeFraction, 0.15f is 85%
                fadeFraction != 0f -> size * (1 - fadeFraction)
                // If fadeSize > 0, use that to obtain the fading section
                fadeSize > 0f -> size - fadeSize
                // Otherwise fade from the start
                else -> 0f
            }

            when (orientation) {
                Orientation.VERTICAL -> {
                    // The gradient runs from fadingPos to the far edge; CLAMP repeats the first
                    // color before fadingPos, so that part stays fully visible.
                    paint.shader =
                        LinearGradient(
                            0f,
                            fadingPos,
                            0f,
                            height.toFloat(),
                            gradientColors,
                            gradientPositions,
                            Shader.TileMode.CLAMP,
                        )
                }
                Orientation.HORIZONTAL -> {
                    paint.shader =
                        LinearGradient(
                            fadingPos,
                            0f,
                            width.toFloat(),
                            0f,
                            gradientColors,
                            gradientPositions,
                            Shader.TileMode.CLAMP,
                        )
                }
            }
            clipBounds.set(0, 0, width, height)
        }

        // The layer confines DST_IN to the children drawn here, so whatever is already on the
        // canvas below the layout is not erased.
        val sc =
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        super.dispatchDraw(canvas)

        canvas.drawRect(clipBounds, paint)
        canvas.restoreToCount(sc)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader is reset only when the fading axis changes size, since the gradient's
        // coordinates depend on that dimension alone.
        clipBounds.set(0, 0, w, h)

        when (orientation) {
            Orientation.VERTICAL -> {
                if (h != oldh) {
                    paint.shader = null
                }
            }
            Orientation.HORIZONTAL -> {
                if (w != oldw) {
                    paint.shader = null
                }
            }
        }
    }
}
