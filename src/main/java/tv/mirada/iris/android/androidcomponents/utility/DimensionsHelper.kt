package tv.mirada.iris.android.androidcomponents.utility

import android.view.View
import android.view.ViewTreeObserver

import unnamed.InsetsListener

/**
 * Hands every window insets that [view] gets to [listener], with the view's padding from before.
 * A missing view is skipped.
 */
fun applyInsetsListener(view: View?, listener: InsetsListener) {
    view?.doOnApplyWindowInsets(false) { v, insets, padding -> listener.invoke(v, insets, padding) }
}

/**
 * Calls [listener] on each layout pass of [view]'s tree.
 */
fun addLayoutListener(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
    view.viewTreeObserver.addOnGlobalLayoutListener(listener)
}
