package tv.mirada.iris.android.televisa.live

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import kotlin.math.abs

/**
 * The live player's frame. It shows every touch to its listener first, and turns a horizontal
 * swipe across it into a zap to the next (swipe left) or previous (swipe right) channel.
 */
class RelativeLayoutInterceptTouch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {

    interface OnInterceptTouchEventListener {
        /** Seen before the children; true takes the gesture away from them. */
        fun onInterceptTouchEvent(event: MotionEvent): Boolean

        /** A touch the children did not take; true consumes it. */
        fun onTouchEvent(event: MotionEvent): Boolean

        fun onNextChannelSwipe()

        fun onPreviousChannelSwipe()
    }

    private var listener: OnInterceptTouchEventListener? = null
    private val swipeDistance = ViewConfiguration.get(context).scaledTouchSlop * SWIPE_SLOPS
    private var downX = 0f
    private var downY = 0f

    fun setOnInterceptTouchEventListener(listener: OnInterceptTouchEventListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        trackSwipe(event)
        return listener?.onInterceptTouchEvent(event) ?: false || super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return listener?.onTouchEvent(event) ?: false || super.onTouchEvent(event)
    }

    private fun trackSwipe(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                if (abs(dx) > swipeDistance && abs(dx) > abs(dy)) {
                    if (dx < 0) listener?.onNextChannelSwipe() else listener?.onPreviousChannelSwipe()
                }
            }
        }
    }

    private companion object {
        const val SWIPE_SLOPS = 4
    }
}
