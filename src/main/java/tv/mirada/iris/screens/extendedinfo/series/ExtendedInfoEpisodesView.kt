/*
 * Shows a season's episodes in a list, with a season popup menu and a "view more" link. Both ask
 * the caller for episode batches through moreEpisodesSelectedListener. Picking a season clears the
 * list and shows the spinner, then requests that season's first batch.
 */
package tv.mirada.iris.screens.extendedinfo.series

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import tv.mirada.iris.R
import unnamed.Episode
import unnamed.EpisodesAdapter
import unnamed.ListenerDelegate
import unnamed.ViewUtils

class ExtendedInfoEpisodesView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    var episodeSelectedListener: ((Episode) -> Unit)? by ListenerDelegate(null, null, this)
    var moreEpisodesSelectedListener: ((episode: Episode, batchSize: Int, offset: Int) -> Unit)? = null

    private val episodesAdapter = EpisodesAdapter()
    private val seasonMenu: PopupMenu
    private var episodes = listOf<Episode>()

    var selectedSeason = 0

    init {
        ViewUtils.inflate(this, R.layout.view_extended_info_episodes, true)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = episodesAdapter

        // Requests 12 episodes after the last one shown. last() throws NoSuchElementException when
        // the adapter is empty.
        findViewById<TextView>(R.id.viewMoreTextView).setOnClickListener { _ ->
            moreEpisodesSelectedListener?.invoke(episodesAdapter.items.last(), 12, 0)
        }

        seasonMenu = PopupMenu(context, findViewById<TextView>(R.id.season_button)).apply {
            setOnMenuItemClickListener { menuItem ->
                this@ExtendedInfoEpisodesView.selectSeason(menuItem.order)
                true
            }
        }
    }

    fun selectSeason(index: Int) {
        // Clamps to the valid range. With 4 entries, 7 becomes 3 and -2 becomes 0, and with no
        // entries the result is 0.
        selectedSeason = index.coerceIn(0, max(0, episodes.size - 1))

        // With no entry at that index it returns here, leaving the list unchanged even though
        // selectedSeason is already updated.
        val episode = episodes.getOrNull(selectedSeason) ?: return
        findViewById<TextView>(R.id.season_button).text =
            seasonMenu.menu.getItem(selectedSeason).title

        // The old season's episodes are cleared before the new batch is requested, so only the
        // spinner shows while loading.
        episodesAdapter.items.clear()
        episodesAdapter.notifyDataSetChanged()

        ViewUtils.setVisible(findViewById<ProgressBar>(R.id.loading), true)
        ViewUtils.setVisible(findViewById<TextView>(R.id.viewMoreTextView), false)

        // Asks for the first 12 episodes at offset 0, using the selected season's entry.
        moreEpisodesSelectedListener?.invoke(episode, 12, 0)
    }
}
