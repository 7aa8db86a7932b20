package unnamed

import android.view.View

import tv.mirada.iris.android.televisa.framescreens.view.MainFrameScreenFragment

/**
 * A layout change of a MainFrameScreenFragment ([target]), chosen by [index]:
 * 0, the live TV screen is gone: the mini player's place is shown again;
 * 1, the live TV screen is shown: it plays in its own player, so the mini player's place is hidden.
 */
class FragmentLayoutCallback(private val target: Any?, private val index: Int) : Runnable {

    override fun run() {
        val frame = target as MainFrameScreenFragment
        when (index) {
            0 -> frame.miniPlayerContainer?.visibility = View.VISIBLE
            1 -> frame.miniPlayerContainer?.visibility = View.GONE
            else -> throw IllegalArgumentException("Unknown layout change $index")
        }
    }
}
