package unnamed

import android.os.Handler
import android.os.Looper

import tv.mirada.iris.android.androidcomponents.player.PlayerUIPresenter

/**
 * Work on a target after [delay] milliseconds on the main thread, chosen by [index]:
 * 1, a PlayerUIPresenter's last action again: starts its current playable.
 */
class DelayedRunnable(private val target: Any?, private val delay: Long, private val index: Int) : Runnable {

    override fun run() {
        Handler(Looper.getMainLooper()).postDelayed({
            when (index) {
                1 -> (target as PlayerUIPresenter).let { presenter -> presenter.playable?.let { presenter.startPlayable(it) } }
                else -> throw IllegalArgumentException("Unknown task $index")
            }
        }, delay)
    }
}
