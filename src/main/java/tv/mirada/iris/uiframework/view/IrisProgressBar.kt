/*
 * Wraps a SimpleProgressBar in an Android View. The bar's sizes and colors are read once from the
 * IrisProgressBar styled attributes at construction. The progress, max and color setters write
 * through to the bar and then invalidate. onDraw copies the view's drawing rect into the bar's
 * bounds and hands the painting to the bar.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import tv.mirada.iris.uiframework.R

internal class IrisProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    val max: Int get() = progressBar.max.toInt()

    /**
     * Reads 0 while the bar's progress is still null, which is also the state in which
     * SimpleProgressBar draws nothing.
     */
    var progress: Int
        get() = progressBar.progress?.toInt() ?: 0
        set(progress) {
            progressBar.progress = progress.toFloat()
            invalidate()
        }

    /**
     * The TypedArray is recycled inside apply once every value has been copied into the bar, so it
     * must not be read after this block.
     */
    private val progressBar = run {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.IrisProgressBar,
                0,
                0
        )

        SimpleProgressBar(context).apply {
            trackHeight = typedArray.getDimensionPixelSize(
                    2,
                    8
            )
            height = typedArray.getDimensionPixelSize(
                    4,
                    15
            )
            gap = typedArray.getDimensionPixelSize(
                    5,
                    6
            )
            progressColor = typedArray.getColor(
                    3,
                    ContextCompat.getColor(context, tv.mirada.iris.android.inspire.izzigo.R.color.primary_companion)
            )
            // Without a styled background, the track uses the progress color resolved just above,
            // so both segments share one color.
            backgroundColor = typedArray.getColor(
                    0,
                    this.progressColor
            )
            typedArray.recycle()
        }
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // Refreshing the bounds on every draw keeps the bar matched to the current view size after
        // layout changes.
        getDrawingRect(progressBar.bounds)
        progressBar.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured height always comes from the bar's height setting and overrides whatever
        // height the parent spec asked for.
        setMeasuredDimension(widthMeasureSpec, progressBar.height)
    }

    fun setBarColor(color: Int) {
        progressBar.progressColor = color
        invalidate()
    }

    fun setMax(max: Int) {
        progressBar.max = max.toFloat()
        invalidate()
    }
}
