package tv.mirada.iris.domain.wishlist

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.service.WishlistService

/**
 * Whether any wishlist add or remove is still in flight at the wishlist service (the service marks
 * an id pending until its request returns).
 */
class HasWishlistActionPendingUseCase(private val service: WishlistService?) {

    operator fun invoke(): Result<Any?, Boolean> =
        Result(null, service?.hasPendingActions() ?: false)
}
