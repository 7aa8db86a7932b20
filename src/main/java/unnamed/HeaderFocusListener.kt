package unnamed

import android.view.View

import tv.mirada.iris.screens.guide.ChannelAdapter

/**
 * A focus change on a header, chosen by [index]:
 * 4, the channel search field of the phone guide: taking the focus clears the selected row, and
 * the rows are drawn again.
 */
class HeaderFocusListener(
    private val target: Any?,
    private val index: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (index) {
            4 -> {
                val adapter = target as ChannelAdapter
                if (hasFocus && adapter.clearSelection()) adapter.notifyDataSetChanged()
            }
            else -> throw IllegalArgumentException("Unknown focus listener $index")
        }
    }
}
