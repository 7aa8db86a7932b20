/*
 * Draws an optional Drawable into a fixed rect and skips it while visible is false. Bounds are
 * applied again on every draw, so edits to them take effect.
 */
package tv.mirada.iris.uiframework.view

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

internal class SimpleDrawable(val drawable: Drawable?, width: Int, height: Int) {

    val bounds = Rect(0, 0, width, height)

    var visible = true

    fun draw(canvas: Canvas) {
        if (visible) {
            drawable?.bounds = bounds
            drawable?.draw(canvas)
        }
    }
}
