/*
 * A VouchersRepository that never serves vouchers: fetching and redeeming both return a
 * GENERIC_ERROR result with null data, isLoaded always answers false, and the session and profile
 * callbacks do nothing, so callers only ever see the error path.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.vouchers.VouchersError
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

class VouchersServiceStub : Service("VouchersService", 0), VouchersRepository {

  override fun fetchVouchers(): Result<*, *> {
    return Result(VouchersError.GENERIC_ERROR, null)
  }

  override fun redeemVoucher(voucher: String): Result<*, *> {
    return Result(VouchersError.GENERIC_ERROR, null)
  }

  override fun isLoaded(): Boolean {
    return false
  }

  override fun onUserSessionRemoved() {
    //Nothing to do
  }

  override fun onUserLoggedIn(user: User) {
  }

  override fun onProfileChanged(profile: Profile) {
  }
}
