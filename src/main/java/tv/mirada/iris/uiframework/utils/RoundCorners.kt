package tv.mirada.iris.uiframework.utils

import android.view.View

/**
 * Rounds all four corners of the view's outline by [radius] pixels and clips to it.
 */
fun View.roundCorners(radius: Float) {
    roundCorners(radius, radius, radius, radius)
    clipToOutline = true
}
