package unnamed

import tv.mirada.iris.android.androidcomponents.player.LivePlayerUIFragment

/**
 * The end of a parental PIN prompt on a LivePlayerUIFragment, chosen by [index]:
 * 0, the prompt was cancelled; 1, the PIN was wrong. Either way the prompt is gone, so the
 * fragment forgets it.
 */
class ParentalPopupCallback(private val target: Any?, private val index: Int) : () -> Unit {

    override fun invoke() {
        when (index) {
            0, 1 -> (target as LivePlayerUIFragment).passwordDialog = null
            else -> throw IllegalArgumentException("Unknown callback $index")
        }
    }
}
