package tv.mirada.iris.domain.wishlist

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.service.WishlistService

/**
 * Removes a content from the user's wishlist through the wishlist service.
 */
class RemoveFromWishlistUseCase(private val service: WishlistService?) {

    operator fun invoke(contentId: String): Result<*, *> =
        service?.removeFromWishlist(contentId) ?: Result<Any?, Any?>(IllegalStateException("No wishlist service"), null)
}
