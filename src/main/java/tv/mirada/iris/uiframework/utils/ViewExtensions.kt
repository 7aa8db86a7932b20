package tv.mirada.iris.uiframework.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity

import kotlin.math.roundToInt

/**
 * [dp] density-independent pixels in whole pixels at the system display density.
 */
fun dpToPx(dp: Int): Int = dpToPx(dp, Resources.getSystem())

/**
 * [dp] density-independent pixels in whole pixels at the density of [resources].
 */
fun dpToPx(dp: Int, resources: Resources): Int = (dp * resources.displayMetrics.density).roundToInt()

/**
 * This many dp in whole pixels at the density of [resources].
 */
@JvmName("intDpToPx")
fun Int.dpToPx(resources: Resources): Int = dpToPx(this, resources)

/**
 * This many dp in whole pixels at the system display density.
 */
val Int.dpToPx: Int
    get() = dpToPx(this)

/**
 * [value] dp in whole pixels at the system display density.
 */
fun dp(value: Int): Int = dpToPx(value)

/**
 * This many dp in whole pixels at the system display density.
 */
val Int.dp: Int
    get() = dpToPx(this)

/**
 * This many dp in whole pixels at the density of [resources].
 */
fun Int.toPixel(resources: Resources): Int = dpToPx(this, resources)

/**
 * This many dp as a pixel dimension at the density of [resources].
 */
fun Int.dimenPx(resources: Resources): Int = dpToPx(this, resources)

/**
 * Shows [view] when [visible] is true; otherwise removes it from the layout (GONE).
 */
fun setVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Shows this view when [visible] is true; otherwise removes it from the layout (GONE).
 */
@JvmName("setViewVisible")
fun View.setVisible(visible: Boolean) = setVisible(this, visible)

/**
 * Whether the view's own visibility is VISIBLE.
 */
fun View.isShowing(): Boolean = visibility == View.VISIBLE

/**
 * VISIBLE when true, GONE when false.
 */
var View.visible: Boolean
    get() = isShowing()
    @JvmName("setVisibleProperty")
    set(value) = setVisible(this, value)

/**
 * Inflates [layoutRes] with this group as the parent of its layout params.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * The id of the drawable resource called [name] in this app's package, or 0 when there is none.
 */
fun Context.getResourceId(name: String): Int = resources.getIdentifier(name, "drawable", packageName)

/**
 * The activity this context belongs to, unwrapping context wrappers, or null when there is none.
 */
fun Context.findActivity(): FragmentActivity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is FragmentActivity) return context
        context = context.baseContext
    }
    return null
}

/**
 * This many dp in pixels, unrounded, at the density of [resources].
 */
fun Int.dpToPxFloat(resources: Resources): Float = this * resources.displayMetrics.density

/**
 * This many dp in whole pixels at the density of [resources].
 */
@JvmName("doubleDpToPx")
fun Double.dpToPx(resources: Resources): Int = (this * resources.displayMetrics.density).roundToInt()

/**
 * This many dp in pixels, unrounded, at the density of [resources].
 */
@JvmName("floatDpToPx")
fun Float.dpToPx(resources: Resources): Float = this * resources.displayMetrics.density

/**
 * This many dp (fractions too) in pixels.
 */
fun dpToPx(dp: Float, resources: Resources): Float = dp * resources.displayMetrics.density

/**
 * Shows this view when [condition] is true; otherwise removes it from the layout (GONE).
 */
fun View.showIf(condition: Boolean) = setVisible(this, condition)

/**
 * Removes this view from the layout (GONE) when [gone] is true; otherwise shows it.
 */
fun View.setVisibilityFlag(gone: Boolean) = setVisible(this, !gone)
