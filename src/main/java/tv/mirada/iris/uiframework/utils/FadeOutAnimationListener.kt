package tv.mirada.iris.uiframework.utils

import android.view.animation.Animation

/**
 * Gives each Animation.AnimationListener callback an empty body, so attaching it reacts to no
 * start, end or repeat.
 */
class FadeOutAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
