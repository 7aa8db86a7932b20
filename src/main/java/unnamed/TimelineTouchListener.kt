package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import tv.mirada.iris.android.androidcomponents.grid.TimeAxisPhoneView

/**
 * Hands the touches of a time axis to its gesture detector (scroll, fling and taps).
 */
class TimelineTouchListener(private val view: TimeAxisPhoneView) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(touched: View, event: MotionEvent): Boolean = view.gestureDetector.onTouchEvent(event)
}
