package unnamed

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Hands the touches of a view to [detector], chosen by [index]:
 * 0, a player's surface: every touch goes to the player's gesture detector and is consumed.
 */
class GestureTouchListener(private val detector: GestureDetector, private val index: Int) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean = when (index) {
        0 -> {
            detector.onTouchEvent(event)
            true
        }
        else -> throw IllegalArgumentException("Unknown touch listener $index")
    }
}
