/*
 * Repositions Rects in place without resizing them: each moveTo function sets one edge and shifts
 * the opposite edge by the same offset, and the centering functions compute a target edge and hand
 * it to moveToLeft or moveToTop.
 */
package tv.mirada.iris.uiframework.utils

import android.graphics.Rect

object RectUtils {

/**
 * With a container spanning 0 to 100 and heights 30 and 20, the gap is 50, so rect1 spans 25 to 55
 * and rect2 55 to 75; horizontal positions are left alone.
 */
fun stackVerticallyCentered(rect1: Rect, rect2: Rect, containerRect: Rect) {
    val gap = containerRect.height() - rect1.height() - rect2.height()
    rect1.apply {
        moveToTop(containerRect.top + (gap / 2), this)
    }

    rect2.apply {
        moveToTop(rect1.bottom, this)
    }
}

fun moveToLeft(left: Int, rect: Rect) = with(rect) {
    val offset = left - this.left
    this.apply {
        this.left = left
        this.right += offset
    }
}

fun moveToRight(right: Int, rect: Rect) = with(rect) {
    val offset = right - this.right

    this.apply {
        this.right = right
        this.left += offset
    }
}

fun moveToTop(top: Int, rect: Rect) = with(rect) {
    val offset = top - this.top
    this.apply {
        this.top = top
        this.bottom += offset
    }
}

fun moveToBottom(bottom: Int, rect: Rect) = with(rect) {
    val offset = bottom - this.bottom
    this.apply {
        this.bottom = bottom
        this.top += offset
    }
}

// The ratios scale the sum of the container's opposite edges, so 0.5 centers the rect
fun centerInContainer(rect: Rect, containerRect: Rect, leftRatio: Float, topRatio: Float) = with(rect) {
    // Container left 100 and right 300 with ratio 0.5 and width 40 give 400 * 0.5 - 20 = 180;
    // width() / 2 is integer division.
    moveToLeft(((containerRect.left + containerRect.right) * leftRatio - width() / 2).toInt(), this)
    centerVertically(topRatio, this, containerRect)
}

fun centerVertically(ratio: Float, rect: Rect, containerRect: Rect) = with(rect) {
    moveToTop(((containerRect.top + containerRect.bottom) * ratio - height() / 2).toInt(), this)
}
}
