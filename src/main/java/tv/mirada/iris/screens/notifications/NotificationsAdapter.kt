/*
 * Renders notifications in a RecyclerView through ListAdapter. NotificationsDiffCallback matches
 * rows by id and compares their content with equals. Each row shows the title, description,
 * formatted date, an indicator while the notification is not interacted with, and an image;
 * tapping a row passes its notification to onItemClick.
 */
package tv.mirada.iris.screens.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.androidinterface.model.IrisNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.IrisNotificationItemBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.setRoundedCorners

internal class NotificationsAdapter (private val onItemClick: (IrisNotification) -> Unit) :
        ListAdapter<IrisNotification, NotificationsAdapter.ViewHolder>(NotificationsDiffCallback.instance) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = getItem(position)
        val binding = holder.binding

        binding.message.text = notification.cell.description()
        binding.title.text = notification.cell.title

        binding.root.let { root ->
            val date = notification.date
            // A null date sets null text, which clears a date left behind by the item a recycled
            // holder showed before.
            binding.date.text = date?.let {
                Assemblers.getDateUtil()
                    .formatDate(root.context, date)
            }
            // The indicator stays visible only until the notification is marked as interacted.
            binding.notInteractedIndicator.visibility =
                if (!notification.interacted) View.VISIBLE else View.GONE

            val manager = ImageDownloader.with(root.context)
            // The placeholder and the error image are the same drawable, so a failed load looks
            // like a load still in progress.
            manager.placeholderRes = R.drawable.notification_center_default_img
            manager.errorRes = R.drawable.notification_center_default_img
            manager.locator = notification.cell.imageLocator
            manager.display(binding.image)

            // The listener is replaced on every bind, so it always captures the item now in this
            // position.
            root.setOnClickListener {
                onItemClick(notification)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = IrisNotificationItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: IrisNotificationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Corner rounding is set once when the holder is created, not on each bind.
         */
        init {
            binding.let { bind ->
                bind.image.setRoundedCorners(dpToPx(5))
            }
        }
    }

    class NotificationsDiffCallback : DiffUtil.ItemCallback<IrisNotification>() {

        override fun areItemsTheSame(oldItem: IrisNotification, newItem: IrisNotification): Boolean {
            // Equal ids mean the same row, so a changed notification is updated in place rather
            // than removed and re-inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: IrisNotification, newItem: IrisNotification): Boolean {
            // Uses IrisNotification's equals; when it returns false, the row is bound again.
            return oldItem == newItem
        }

        companion object {
            /**
             * One shared callback for every adapter instance.
             */
            @JvmStatic
            val instance = NotificationsDiffCallback()
        }
    }
}
