package tv.mirada.iris.screens.settings.vouchers

import java.util.Date
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.domain.VouchersUseCase
import tv.mirada.iris.presenters.VoucherSettingsContract

/**
 * Loads the account's vouchers in the background and shows them, split into those still to use and
 * those used or expired, in [view].
 */
class VouchersFragmentPresenter(
    executor: MiradaExecutor?,
    val view: VoucherSettingsContract.View,
    private val vouchersUseCase: VouchersUseCase
) {

    val interactor = Interactor(executor)

    @Volatile
    private var vouchers: List<Voucher>? = null

    /**
     * Fetches the vouchers (run on a worker thread); false when the fetch failed.
     */
    fun getVouchers(): Boolean {
        val result = vouchersUseCase.getVouchers()
        vouchers = if (result.isSuccess()) result.value.orEmpty() else null
        return result.isSuccess()
    }

    /**
     * Shows what getVouchers fetched: the list, or the empty state when there is nothing to show.
     */
    fun onVouchersLoaded() {
        val loaded = vouchers
        if (loaded.isNullOrEmpty()) {
            view.showEmptyState()
            return
        }
        val (active, expired) = loaded.partition { isActive(it, Date()) }
        view.showVouchers(active, expired)
    }

    /**
     * Runs a request on the executor's worker thread and its outcome on the UI thread.
     */
    class Interactor(private val executor: MiradaExecutor?) {

        /**
         * Runs [request] in the background, then [onSuccess] when it returned true, else [onError].
         */
        fun subscribe(request: () -> Boolean, onSuccess: () -> Unit, onError: () -> Unit) {
            val executor = executor ?: return
            executor.execute {
                val succeeded = try {
                    request()
                } catch (e: Exception) {
                    false
                }
                executor.postToUi { if (succeeded) onSuccess() else onError() }
            }
        }
    }

    companion object {
        /**
         * A voucher is still to use when it was not redeemed and has not expired at [now].
         */
        @JvmStatic
        fun isActive(voucher: Voucher, now: Date): Boolean =
            voucher.redemptionTime == null && (voucher.expirationTime == null || voucher.expirationTime.after(now))
    }
}
