/*
 * Binds voucher rows through a list adapter that diffs submitted lists by voucher id and then by
 * equality. Each bind fills a row's title, code and time, and sets a click that passes that row's
 * voucher to the callback. The owning screen implements the callback to open the voucher's detail.
 */
package tv.mirada.iris.screens.settings.vouchers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.VoucherTimeHelper

/**
 * The rows of the vouchers page: each voucher's description, code and expiry (or use) time. A tap
 * on a row goes to [callback].
 */
class VouchersAdapter(private val callback: Callback) :
    ListAdapter<Voucher, VouchersAdapter.ViewHolder>(DIFF) {

    interface Callback {
        fun showVoucherDetail(voucher: Voucher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.voucher_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val voucher = getItem(position)
        val context = holder.itemView.context
        // A voucher with no description shows its code as the title.
        holder.title.text = voucher.description ?: voucher.code
        holder.code.text = voucher.code
        // A redeemed voucher shows when it was used. Any other voucher gets the expiry text built
        // from its expiration time.
        holder.time.text = if (voucher.redemptionTime != null) {
            VoucherTimeHelper.formatUsedText(context, voucher.redemptionTime, null)
        } else {
            VoucherTimeHelper.formatExpiryText(context, voucher.expirationTime)
        }
        holder.itemView.setOnClickListener { callback.showVoucherDetail(voucher) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.voucher_item_title)
        val code: TextView = view.findViewById(R.id.voucher_item_code)
        val time: TextView = view.findViewById(R.id.voucher_item_time)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Voucher>() {
            // The same id means the same row, so a changed voucher is rebound in place rather than
            // moved. Equal contents skip the rebind.
            override fun areItemsTheSame(oldItem: Voucher, newItem: Voucher) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Voucher, newItem: Voucher) = oldItem == newItem
        }
    }
}
