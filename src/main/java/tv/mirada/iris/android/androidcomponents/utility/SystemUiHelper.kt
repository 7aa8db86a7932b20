package tv.mirada.iris.android.androidcomponents.utility

import android.animation.LayoutTransition
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.assembler.Assemblers

/**
 * Hides the status and navigation bars of [activity]; they come back for a while on a swipe from
 * the edge.
 */
fun hideSystemBars(activity: Activity?) {
    val window = activity?.window ?: return
    WindowCompat.getInsetsController(window, window.decorView)?.run {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

/**
 * Shows the status and navigation bars of [activity] again.
 */
fun showSystemBars(activity: Activity?) {
    val window = activity?.window ?: return
    WindowCompat.getInsetsController(window, window.decorView)?.show(WindowInsetsCompat.Type.systemBars())
}

/**
 * Full-screen playback: the system bars of [activity] are hidden.
 */
fun hideSystemUi(activity: Activity?) = hideSystemBars(activity)

/**
 * Back from full-screen playback: the system bars of [activity] are shown.
 */
fun restoreSystemUi(activity: Activity?) = showSystemBars(activity)

/**
 * Lets [activity] turn as [mode] says.
 */
fun setOrientationMode(activity: Activity?, mode: OrientationMode) {
    activity?.changeRequestedOrientation(mode)
}

/**
 * Opens the subscriptions section, where the user can subscribe to the channel's package.
 */
fun openSubscriptionScreen(activity: Activity?) {
    activity ?: return
    Assemblers.navigationManager.openSection(ElementsSection.Type.SUBSCRIPTION, null, null, false)
}

/**
 * Runs [change] on [view]'s layout; with [animate] the layout changes of the view are animated.
 */
fun animateLayout(view: View, animate: Boolean, change: () -> Unit) {
    if (view is ViewGroup) {
        view.layoutTransition = if (animate) LayoutTransition() else null
    }
    change()
    view.requestLayout()
}

/**
 * Runs [change] as a change of this view's layout (animated with [animate]).
 */
fun View.applyLayoutChange(animate: Boolean, change: Runnable) {
    animateLayout(this, animate) { change.run() }
}

/**
 * Tells [listener] about every layout of this view's tree while the view is attached.
 */
fun View.observeLayout(listener: ViewTreeObserver.OnGlobalLayoutListener) {
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) = Unit

        override fun onViewDetachedFromWindow(view: View) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            view.removeOnAttachStateChangeListener(this)
        }
    })
}
