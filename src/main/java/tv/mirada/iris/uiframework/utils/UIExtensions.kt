package tv.mirada.iris.uiframework.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Lifecycle

import kotlin.math.roundToInt

import tv.mirada.iris.android.MiradaLifecycle

/**
 * This many dp in whole pixels.
 */
fun Int.toPx(resources: Resources): Int = (this * resources.displayMetrics.density).roundToInt()

/**
 * This many dp (a fraction allowed) in whole pixels.
 */
fun Double.toPx(resources: Resources): Int = (this * resources.displayMetrics.density).roundToInt()

/**
 * This many dp in pixels.
 */
fun Int.dpToPixels(resources: Resources): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics)

/**
 * Gives the view an outline with these corner radii (pixels), which clipToOutline clips it to.
 */
fun View.roundCorners(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
    val radii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            val path = Path().apply {
                addRoundRect(RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()), radii, Path.Direction.CW)
            }
            if (topLeft == topRight && topLeft == bottomLeft && topLeft == bottomRight) {
                outline.setRoundRect(0, 0, view.width, view.height, topLeft)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outline.setPath(path)
            } else {
                @Suppress("DEPRECATION")
                outline.setConvexPath(path)
            }
        }
    }
}

/**
 * Hides the soft keyboard that this view (the focused one) has open.
 */
fun View?.closeKeyboard() {
    val view = this ?: return
    val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Whether the system gives an app's version code as a long (API 28 on).
 */
fun supportsLongVersionCode(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

/**
 * Runs [action] on the main thread: at once when called there, else posted to it.
 */
fun runOnUIThread(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action()
    } else {
        Handler(Looper.getMainLooper()).post(action)
    }
}

/**
 * A screen's lifecycle as the request runners see it: there from its creation until it is
 * destroyed.
 */
fun Lifecycle.toMiradaLifecycle(): MiradaLifecycle =
    MiradaLifecycle { currentState.isAtLeast(Lifecycle.State.CREATED) }

/**
 * This many dp in whole pixels, for Java callers that hold the display metrics.
 */
fun dpToPx(dp: Int, metrics: DisplayMetrics): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).roundToInt()

/**
 * This many sp in pixels.
 */
fun spToPx(sp: Int, metrics: DisplayMetrics): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), metrics)

/**
 * This many dp in whole pixels, for Java callers that hold the display metrics.
 */
fun dpToPxInt(dp: Int, metrics: DisplayMetrics): Int = dpToPx(dp, metrics)

/**
 * This many dp in pixels, for callers that hold the display metrics.
 */
fun dpToPixels(dp: Int, metrics: DisplayMetrics): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics)

/**
 * A dimension of this many dp in whole pixels, at the density of [resources].
 */
fun dimenToPixels(dp: Int, resources: Resources): Int = dp.toPx(resources)

/**
 * A dimension of this many dp in pixels, unrounded, at the density of [resources].
 */
fun dimenToFloatPixels(dp: Int, resources: Resources): Float = dp.dpToPixels(resources)

/**
 * This many dp in whole pixels, for Java callers that hold the display metrics.
 */
fun toPixels(dp: Int, metrics: DisplayMetrics): Int = dpToPx(dp, metrics)
