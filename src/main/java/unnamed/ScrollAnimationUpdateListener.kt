package unnamed

import androidx.dynamicanimation.animation.DynamicAnimation

import tv.mirada.iris.screens.tvepg.view.EPGViewImpl

/**
 * Follows a scroll animation of the guide, chosen by [index]: 0 moves its horizontal scroll, 1
 * its vertical scroll, to the animated value; then the guide redraws and, once both scrolls have
 * reached their targets, ends the scroll.
 */
class ScrollAnimationUpdateListener(
    private val view: EPGViewImpl,
    private val index: Int
) : DynamicAnimation.OnAnimationUpdateListener {

    override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        when (index) {
            0 -> view.currentScrollX = value
            1 -> view.currentScrollY = value
            else -> throw IllegalArgumentException("Unknown axis $index")
        }
        view.onScrollAnimationEnd()
    }
}
