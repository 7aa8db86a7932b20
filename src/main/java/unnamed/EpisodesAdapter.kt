package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * A row of episodes, each shown by its title (its episode title when it has one).
 */
class EpisodesAdapter : RecyclerView.Adapter<EpisodesAdapter.ViewHolder>() {

    /** The episodes shown, in order; callers change it and notify. */
    val items: MutableList<Episode> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = items[position]
        (holder.itemView as TextView).text = episode.episodeTitle ?: episode.title
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
