/*
 * Voucher operations, each returning a Result, plus a loaded check and UserSessionBasedService's
 * members.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result

interface VouchersRepository : UserSessionBasedService {
  fun fetchVouchers(): Result<*, *>

  fun redeemVoucher(voucher: String): Result<*, *>

  fun isLoaded(): Boolean
}
