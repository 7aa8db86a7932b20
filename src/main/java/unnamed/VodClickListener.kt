package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.player.VODPlayerUIContract
import tv.mirada.iris.android.androidcomponents.player.VODPlayerUIFragment

/**
 * A click on an episode button of a VODPlayerUIFragment, chosen by [index]:
 * 0, plays the next episode; 1, plays the previous episode.
 */
class VodClickListener(private val target: Any?, private val index: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val presenter = (target as VODPlayerUIFragment).presenter as VODPlayerUIContract.Presenter? ?: return
        when (index) {
            0 -> presenter.playNextEpisode()
            1 -> presenter.playPreviousEpisode()
            else -> throw IllegalArgumentException("Unknown click $index")
        }
    }
}
