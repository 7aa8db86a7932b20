package tv.mirada.iris.domain.wishlist

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.service.WishlistService

/**
 * Adds a content to the user's wishlist through the wishlist service.
 */
class AddToWishlistUseCase(private val service: WishlistService?) {

    operator fun invoke(contentId: String): Result<*, *> =
        service?.addToWishlist(contentId) ?: Result<Any?, Any?>(IllegalStateException("No wishlist service"), null)
}
