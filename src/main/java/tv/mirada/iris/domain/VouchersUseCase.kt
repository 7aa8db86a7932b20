package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.service.UserService
import tv.mirada.iris.android.androidinterface.service.VouchersRepository

/**
 * The signed-in user's vouchers, read from the voucher service: all of them, or those that can pay for a
 * content's products.
 */
class VouchersUseCase(val repository: VouchersRepository, private val userService: UserService?) {

    /**
     * The vouchers of the account; an error result when no one is signed in or the fetch fails.
     */
    @Suppress("UNCHECKED_CAST")
    fun getVouchers(): Result<*, List<Voucher>> {
        if (userService?.isLoggedIn() != true) {
            return Result(-1, -1, null, null, IllegalStateException("No user signed in"))
        }
        return repository.fetchVouchers() as Result<*, List<Voucher>>
    }

    /** Vouchers of the signed-in user whose product is one of the content's. */
    fun getVouchers(content: Content): List<Voucher> {
        if (userService?.currentUser == null) return emptyList()
        val productIds = content.deliveries.orEmpty().flatMap { it.products }.mapNotNull { it.productId ?: it.id }.toSet()
        val vouchers = (repository.fetchVouchers().successData as? List<*>).orEmpty().filterIsInstance<Voucher>()
        return vouchers.filter { it.productId in productIds }
    }
}
