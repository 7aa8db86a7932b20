/*
 * Sizes an image view to the height allowed by its parent and a width matching the drawable's
 * aspect ratio. Measurement renders the drawable to a bitmap at its intrinsic size to read that
 * ratio, then resolves the scaled width against the width spec.
 */
package tv.mirada.iris.uiframework.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

class InspireFixedHeightImageView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageView(context, attrs, 0) {
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A drawable must be set before measuring; a null drawable throws here.
        val drawable = drawable!!
        val drawableBitmap = drawable.toBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight)

        val height =
            View.resolveSizeAndState(
                suggestedMinimumHeight,
                heightMeasureSpec,
                0,
            ).toFloat()

        // E.g. height 100 with a 400x200 bitmap gives a desired width of 200.
        val desiredWidth = (height / drawableBitmap.height) * drawableBitmap.width

        val width =
            View.resolveSizeAndState(
                desiredWidth.toInt(),
                widthMeasureSpec,
                0,
            )

        setMeasuredDimension(width, View.resolveSizeAndState(suggestedMinimumHeight, heightMeasureSpec, 0))
    }
}
