/*
 * Gathers top-level UI helpers: device-class checks on AppConfig, screen measurements from the
 * default display, soft-keyboard show and hide, duration formatting, and lifecycle-guarded work on
 * the main thread. hideSoftInput and the Context form of hideKeyboard both end in the View form,
 * which hides the keyboard and clears focus. runOnViewLifecycle hands the fragment's view
 * lifecycle to runOnMainWhenCreated, which reposts itself to the main looper when called from
 * another thread.
 */
package tv.mirada.iris.uiframework.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.util.Locale

import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds

import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.PlaybackStatus
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus
import tv.mirada.iris.uiframework.core.AppConfig
import tv.mirada.iris.uiframework.core.DeviceClass

import unnamed.ComponentData

fun isMobile(): Boolean {
    return AppConfig.deviceClass == DeviceClass.MOBILE
}

fun isTablet(): Boolean {
    return AppConfig.deviceClass == DeviceClass.TABLET
}

/**
 * True for every device class other than MOBILE, tablets included.
 */
fun isNotMobile(): Boolean = !isMobile()

fun isStb(): Boolean {
    return AppConfig.deviceClass == DeviceClass.STB
}

fun isTelevision(): Boolean {
    return isStb() || AppConfig.deviceClass == DeviceClass.SMARTTV
}

// Shorter screen side on mobile, longer side elsewhere
fun Context.getScreenDimension(context: Context = this) : Int {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    val height = size.y
    // Example: a 1080x1920 size gives 1080 on mobile and 1920 on any other device class.
    return if (isMobile()) {
        if (width > height) {
            height
        } else {
            width
        }
    } else {
        if (width > height) {
            width
        } else {
            height
        }
    }
}

@Suppress("DEPRECATION")
fun getRealScreenSize(context: Context): Point {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    // getRealSize reports the full display, while getScreenDimension above uses getSize.
    display.getRealSize(size)
    return size
}

fun Context?.hideKeyboard() {
    // Hides the keyboard of the focused view when this is an activity
    if (this == null) return

    val activity: Activity? = this as? Activity
    // A context that is not an activity, or an activity with no focused view, leaves the keyboard
    // alone.
    val view = activity?.currentFocus
    view?.hideKeyboard()
}

fun View?.hideKeyboard(): Boolean {
    if (this == null) return false

    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    return this.run {
        // Focus is cleared whether or not the keyboard was hidden; the result is that of
        // hideSoftInputFromWindow.
        imm.hideSoftInputFromWindow(windowToken, 0).also {
            clearFocus()
        }
    }
}

/**
 * Returns true if the real screen ratio is closer to 16:9 than to 4:3.
 */
fun Context.isWidescreen(context: Context = this): Boolean {
    val size = getRealScreenSize(context)
    val widthPx: Int
    val heightPx: Int

    // Sides are ordered so the ratio is always long over short and orientation does not matter.
    // Example: 1920x1080 gives 1.78 and returns true; 1024x768 gives 1.33 and returns false.
    if (size.x > size.y) {
        widthPx = size.x
        heightPx = size.y
    } else{
        widthPx = size.y
        heightPx = size.x
    }
    val displayRatio = widthPx.toFloat() / heightPx.toFloat()

    return abs(displayRatio - 16f / 9f) < abs(displayRatio - 4f / 3f)
}

fun Lifecycle?.createLifecycleBinder(): ComponentData {
    return ComponentData(this, 16)
}

fun listToString(replacement: String, list: List<String>): String {
    return list.joinToString(" ") {
        // Entries equal to QAA in any letter case become replacement, the rest stay as they are,
        // all joined by single spaces.
        if ("QAA".equals(it, ignoreCase = true)) {
            replacement
        } else {
            it
        }
    }
}

fun Long.formatDuration(): String {
    // Any negative value prints as 00:00:00.
    if (this < 0) {
        return String.format(
            Locale.getDefault(),
            "%02d:%02d:%02d",
            0,
            0,
            0
        )
    }
    val duration = this.milliseconds
    // Hours do not wrap while minutes and seconds wrap at 60: 90,061,000 ms gives 25:01:01.
    val hours = duration.inWholeHours
    val minutes = if (duration.isInfinite()) {
        0
    } else {
        (duration.inWholeMinutes % 60).toInt()
    }
    val seconds = if (duration.isInfinite()) {
        0
    } else {
        (duration.inWholeSeconds % 60).toInt()
    }
    return String.format(
        Locale.getDefault(),
        "%02d:%02d:%02d",
        hours,
        minutes,
        seconds
    )
}

fun PlaybackStatus?.isTimeshiftActive(): Boolean {
    // A null status is false; otherwise either the flag or a TIMESHIFT state is enough.
    return (this != null && (isTimeshifted || timeshiftStatus.state == TimeshiftStatus.State.TIMESHIFT))
}

fun runOnViewLifecycle(fragment: Fragment, command: Runnable) {
    // Nothing runs while the fragment has no view lifecycle owner.
    fragment.viewLifecycleOwnerLiveData.value?.lifecycle?.runOnMainWhenCreated(command)
}

fun Lifecycle?.runOnMainWhenCreated(command: Runnable) {
    // A null lifecycle or one below CREATED drops the command without queuing it; a reposted call
    // checks the state again on the main thread.
    if (this?.currentState?.isAtLeast(Lifecycle.State.CREATED) == true) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            command.run()
        } else {
            Handler(Looper.getMainLooper()).post { runOnMainWhenCreated(command) }
        }
    }
}

fun ImageView?.setAudioIcon(delivery: ContentDelivery?) {
    if (this == null){
        return
    }

    // Hidden and cleared first, so every early return leaves the icon hidden and no old icon behind.
    this.visibility = View.GONE
    this.setImageDrawable(null)
    if (delivery == null || delivery.audioTypes.isNullOrEmpty()) {
        return
    }

    // Types are lowercased and matched to DrawableAudioType codes, and unmatched types drop out.
    val audios = delivery.audioTypes.mapNotNull { it.lowercase(Locale.getDefault()).let{ audioType ->
        DrawableAudioType.values().firstOrNull { it.code == audioType }
    } }
    if (audios.isNullOrEmpty()){
        return
    }

    // Reversing and then taking the last item picks the first matched type in the original order:
    // types A then B show A's icon.
    audios.reversed()
        .takeIf { it.isNotEmpty() }
        ?.let {
            this.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    it[it.size - 1].iconRes, null
                )
            )
            this.visibility = View.VISIBLE
        }
}

fun setViewVisibility(visibility: Int, view: View?) {
    view?.visibility = visibility
}

fun showSoftInput(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Hides the soft keyboard that [view] has open and drops its focus; true when the keyboard was
 * hidden.
 */
fun hideSoftInput(view: View?): Boolean = view.hideKeyboard()
