package tv.mirada.iris.android.androidcomponents.utility

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The padding that a view had before window insets were applied to it.
 */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] with each window insets that the view gets, with its padding from before;
 * [consume] stops the insets there.
 */
fun View.doOnApplyWindowInsets(consume: Boolean, block: (View, WindowInsetsCompat, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets, initialPadding)
        if (consume) WindowInsetsCompat.CONSUMED else insets
    }
    if (ViewCompat.isAttachedToWindow(this)) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                view.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(view)
            }

            override fun onViewDetachedFromWindow(view: View) = Unit
        })
    }
}

/**
 * The app's system bars: light icons on its dark bars.
 */
fun applySystemBarsStyle(activity: Activity?) {
    val window = activity?.window ?: return
    WindowInsetsControllerCompat(window, window.decorView).apply {
        isAppearanceLightStatusBars = false
        isAppearanceLightNavigationBars = false
    }
}

/**
 * Lets the activity turn as [mode] says; phones and tablets are told apart by their smallest
 * width (600dp).
 */
fun Activity.changeRequestedOrientation(mode: OrientationMode) {
    val orientation = when (mode) {
        OrientationMode.DEVICE_TYPE ->
            if (resources.configuration.smallestScreenWidthDp >= 600) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        OrientationMode.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        OrientationMode.SENSOR -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
    if (requestedOrientation != orientation) {
        requestedOrientation = orientation
    }
}

/**
 * Lets the activity's content draw behind the system bars; the screen pads itself by the bars'
 * insets (doOnApplyWindowInsets). Nothing happens without an activity.
 */
fun setupWindow(activity: Activity?) {
    val window = activity?.window ?: return
    WindowCompat.setDecorFitsSystemWindows(window, false)
}
