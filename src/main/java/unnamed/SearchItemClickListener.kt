package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.AdapterView

import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.shared.delivery.ProductDelivery
import tv.mirada.iris.screens.guide.ChannelAdapter

/**
 * A click on an item of a list, chosen by [index]:
 * 0, a dialog listing the ways to get a product: the dialog closes and the listener [second] is
 * given the delivery clicked;
 * 1, the channels found by the phone guide's search field: the guide's listener is given the
 * channel clicked.
 */
class SearchItemClickListener(
    private val first: Any?,
    private val second: Any?,
    private val index: Int
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (index) {
            0 -> {
                (first as AlertDialog).dismiss()
                val listener = second as DeliveryHelper.ProductDeliverySelectionListener<*, *>
                listener.onDeliverySelected(parent.getItemAtPosition(position) as ProductDelivery)
            }
            1 -> {
                val channel = parent.getItemAtPosition(position) as? Channel ?: return
                (first as ChannelAdapter).listener.onChannelClicked(channel)
            }
            else -> throw IllegalArgumentException("Unknown item click $index")
        }
    }
}
