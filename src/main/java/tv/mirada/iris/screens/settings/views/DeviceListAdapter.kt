/*
 * Lists devices in a RecyclerView, one device_item row per DeviceModel, with a display name, an
 * optional cooldown line and a playing marker. Rows are bound from items given through submitList
 * and compared by DeviceListDiffCallback, and each tap passes that row's model to clickListener.
 */
package tv.mirada.iris.screens.settings.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.DeviceItemBinding

/**
 * Receives the tapped row's model; the adapter keeps no selection of its own.
 */
class DeviceListAdapter(val clickListener: (DeviceModel) -> Unit) :
    ListAdapter<DeviceModel, DeviceListAdapter.ViewHolder>(DeviceListDiffCallback) {

    class ViewHolder(
        val binding: DeviceItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Inflated against the parent without attaching, so the RecyclerView adds the row itself
         * while layout params still come from the parent.
         */
        val view = LayoutInflater.from(parent.context).inflate(R.layout.device_item, parent, false)
        val binding = DeviceItemBinding.bind(view)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        with(holder.binding) {
            // name wins when it is non-null; otherwise the first and last names are joined by one
            // space.
            deviceId.text = item.name ?: "${item.firstName} ${item.lastName}"

            // The cooldown line appears only for a positive daysLeft; a row bound again hides it.
            // For example, daysLeft 3 picks the plural form for 3, formats it with 3, and that
            // text fills the cooldown string.
            if (item.daysLeft > 0) {
                with(timeLeft) {
                    visibility = View.VISIBLE
                    text = root.context?.getString(
                        R.string.SETTINGS_MANAGE_DEVICES_COOLDOWN,
                        root.context?.resources?.getQuantityString(
                            R.plurals.label_plural_days_number,
                            item.daysLeft,
                            item.daysLeft
                        ),
                    )
                }
            } else {
                timeLeft.visibility = View.GONE
            }
            // Set both ways on every bind, so a recycled row never keeps another device's playing
            // marker.
            playingImage.visibility = if (item.isPlaying) View.VISIBLE else View.GONE
            // Replaced on each bind so the listener reports the item now in this row, not an
            // earlier one.
            root.setOnClickListener { clickListener(item) }
        }
    }

    /**
     * Supplies the two checks ListAdapter uses when diffing the old list against one passed to
     * submitList.
     */
    object DeviceListDiffCallback : DiffUtil.ItemCallback<DeviceModel>() {
        override fun areItemsTheSame(oldItem: DeviceModel, newItem: DeviceModel): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: DeviceModel, newItem: DeviceModel): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
