package unnamed

import android.view.View

import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.screens.guide.ChannelAdapter

/**
 * A click on a row of the phone guide, chosen by [index]:
 * 0, the layer that dims the rows while another is selected: the selection is cleared and the
 * rows are drawn again;
 * 1, the row's favourite star: the row's channel becomes a favourite, or stops being one, and
 * the row is drawn again.
 */
class GuideRowClickListener(
    private val adapter: ChannelAdapter,
    private val holder: ChannelAdapter.GuideViewHolder,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> if (adapter.clearSelection()) adapter.notifyDataSetChanged()
            1 -> {
                val channel = holder.channel
                FavoritesHelper.getInstance().setFavourite(channel, !ChannelAdapter.isFavorite(channel))
                adapter.notifyItemChanged(holder.boundPosition)
            }
            else -> throw IllegalArgumentException("Unknown click $index")
        }
    }
}
