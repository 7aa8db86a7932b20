package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.Voucher

/**
 * The vouchers page of the settings.
 */
interface VoucherSettingsContract {

    interface View {
        /** Shows the vouchers still to use ([activeVouchers]) and those used or expired. */
        fun showVouchers(activeVouchers: List<Voucher>?, expiredVouchers: List<Voucher>)

        /** No voucher to show. */
        fun showEmptyState()
    }
}
