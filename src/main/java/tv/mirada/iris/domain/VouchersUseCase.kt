package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Voucher
import tv.mirada.iris.android.androidinterface.service.UserService
import tv.mirada.iris.android.androidinterface.service.VouchersRepository

/**
 * The signed-in user's vouchers, read from the voucher service.
 */
class VouchersUseCase(
    private val vouchersRepository: VouchersRepository,
    private val userService: UserService?
) {

    /**
     * The vouchers of the account; an error result when no one is signed in or the fetch fails.
     */
    @Suppress("UNCHECKED_CAST")
    fun getVouchers(): Result<*, List<Voucher>> {
        if (userService?.isLoggedIn() != true) {
            return Result(-1, -1, null, null, IllegalStateException("No user signed in"))
        }
        return vouchersRepository.fetchVouchers() as Result<*, List<Voucher>>
    }
}
