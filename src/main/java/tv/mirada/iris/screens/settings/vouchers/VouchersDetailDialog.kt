/*
 * Shows one voucher's details in an alert dialog. The caller sets voucher and dismissAction before
 * showing it. onCreateDialog builds the message, onSaveInstanceState stores the voucher so a
 * recreated dialog can read it back, and onDismiss runs the action.
 */
package tv.mirada.iris.screens.settings.vouchers

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

import tv.mirada.iris.android.androidcomponents.utility.setup
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.VoucherTimeHelper

/**
 * Shows a [voucher]: its description, code, price and, when it has them, its discount and
 * expiry. An OK button closes it, and [dismissAction] runs when it closes.
 */
class VouchersDetailDialog : AppCompatDialogFragment() {

    var voucher: Voucher? = null
    /**
     * This is not saved with the state, so after the fragment is recreated it stays the empty
     * default until it is set again.
     */
    var dismissAction: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A voucher set by the caller wins over the saved one. It is written back to the field so
        // that the next save keeps it.
        val voucher = voucher ?: savedInstanceState?.getSerializable(VOUCHER_KEY) as Voucher?
        this.voucher = voucher
        // Each missing field drops its line. A voucher with only a code gives a one-line message,
        // and no voucher gives an empty message.
        val lines = listOfNotNull(
            voucher?.description,
            voucher?.code?.let { getString(R.string.voucher_detail_code, it) },
            voucher?.price?.let { getString(R.string.voucher_detail_price, CoreDeliveryHelper.formatPrice(it.toDouble(), requireContext())) },
            voucher?.discount?.let { getString(R.string.voucher_detail_discount, it) },
            voucher?.expirationTime?.let { VoucherTimeHelper.formatExpiryText(requireContext(), it) }
        )
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.voucher_detail_title)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.popup_ok, null)
            .create()
        dialog.setup()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(VOUCHER_KEY, voucher)
    }

    private companion object {
        const val VOUCHER_KEY = "VOUCHER"
    }
}
