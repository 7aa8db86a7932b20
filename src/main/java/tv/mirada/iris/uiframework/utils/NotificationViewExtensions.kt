package tv.mirada.iris.uiframework.utils

import android.content.ContextWrapper
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

/**
 * The lifecycle that the view lives in: its view tree's owner (a fragment's view), else the
 * activity or other lifecycle owner of its context; null when it has none.
 */
fun View.findLifecycle(): Lifecycle? {
    ViewTreeLifecycleOwner.get(this)?.let { return it.lifecycle }
    var context = context
    while (context is ContextWrapper) {
        if (context is LifecycleOwner) return context.lifecycle
        context = context.baseContext
    }
    return null
}

/**
 * Clips the image to a rectangle with corners of [radiusPx] pixels.
 */
fun ImageView.setRoundedCorners(radiusPx: Int) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radiusPx.toFloat())
        }
    }
    clipToOutline = true
}
