/*
 * Draws a centered row of square star drawables, filled for indexes below rating and empty for the
 * rest, separated by starMargin. Each star is as wide as the view is tall. onMeasure asks for the
 * row's width from the resolved height, and onDraw centers the row within whatever width is
 * granted.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.toPx

class InspireRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0, 0) {
    /**
     * The setters do not invalidate or request layout, so new values show on the next measure or
     * draw. A rating above starNumber fills every star, and zero or below fills none.
     */
    var starMargin = 1.5.toPx(resources)
    var starNumber = 5
    var rating = 3

    private val filledDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_star_full)
    private val emptyDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_star_empty)
    private val starBounds = Rect(0, 0, 0, 0)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.let {
            // Horizontal offset that centers the row of stars
            val offset =
                (width - ((starNumber - 1) * starMargin + height * starNumber)) / 2.0f

            it.save()
            it.translate(offset, 0f)

            for (s in 0 until starNumber) {
                val drawable =
                    if (s < rating) {
                        filledDrawable
                    } else {
                        emptyDrawable
                    }

                drawable?.let {
                    // One Rect is reused for every star; setting a drawable's bounds copies the
                    // values, so later changes to starBounds do not move stars already drawn.
                    starBounds.top = 0
                    starBounds.bottom = height
                    val left = s * (height + starMargin)
                    starBounds.left = left
                    starBounds.right = left + height

                    drawable.bounds = starBounds
                }

                drawable?.draw(it)
            }

            it.restore()
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val height =
            View.resolveSizeAndState(
                suggestedMinimumHeight,
                heightMeasureSpec,
                0,
            )

        // Each star is as wide as it is tall
        val desiredWidth = height * starNumber + starMargin * (starNumber - 1)

        // With height 30, margin 2 and 5 stars this requests 158, which the spec may shrink;
        // onDraw then centers within the granted width.
        val width =
            View.resolveSizeAndState(
                desiredWidth,
                widthMeasureSpec,
                0,
            )

        setMeasuredDimension(width, height)
    }
}
