package unnamed

import android.view.ViewTreeObserver

import tv.mirada.iris.android.androidcomponents.player.PlayerUIFragment
import tv.mirada.iris.android.televisa.live.LiveTVFragment

/**
 * A layout pass of a fragment's view, chosen by [index]:
 * 0, the controls of a PlayerUIFragment: refreshes its picture-in-picture actions;
 * 2, the player area of a LiveTVFragment: refreshes its player's picture-in-picture actions.
 */
class FragmentLayoutListener(private val target: Any?, private val index: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (index) {
            0 -> (target as PlayerUIFragment).updatePictureInPicture()
            2 -> (target as LiveTVFragment).playerFragment?.updatePictureInPicture()
            else -> throw IllegalArgumentException("Unknown layout listener $index")
        }
    }
}
