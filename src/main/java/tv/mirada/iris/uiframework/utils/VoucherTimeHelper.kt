/*
 * Builds localized voucher status labels: an expiry label, and a used label that also names a
 * smart card. A missing date makes either method return the not-available string instead. Dates
 * are shown as day and short month name in the device's default locale.
 */
package tv.mirada.iris.uiframework.utils

import android.content.Context
import tv.mirada.iris.android.inspire.izzigo.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VoucherTimeHelper {

    fun formatExpiryText(context: Context, date: Date?): String {
        val dateFormatter = SimpleDateFormat("dd' 'MMM", Locale.getDefault())
        val dateInString = if (date != null) dateFormatter.format(date) else null

        return dateInString?.let {
            context.resources.getString(R.string.lbl_vouchers_expired, it)
        } ?: nullDateString(context)
    }

    fun formatUsedText(context: Context, date: Date?, smartCardNumber: String?): String {
        return if (date != null) {
            val dateFormatter = SimpleDateFormat("dd' 'MMM", Locale.getDefault())
            val dateString = dateFormatter.format(date)
            // A missing smart card number is replaced by the same not-available text, so the used
            // label still renders when only the date is known.
            val smartCard = smartCardNumber ?: nullDateString(context)
            context.resources.getString(R.string.lbl_vouchers_used, dateString, smartCard)
        } else {
            nullDateString(context)
        }
    }

    private fun nullDateString(context: Context) = context.resources.getString(R.string.lbl_voucher_detail_not_available)
}
