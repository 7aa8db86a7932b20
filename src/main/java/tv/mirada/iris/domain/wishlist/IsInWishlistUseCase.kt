package tv.mirada.iris.domain.wishlist

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.service.WishlistService

/**
 * Whether a content is in the user's wishlist, as the wishlist service knows it (it loads the list
 * on first use). Without a wishlist service the result carries an error.
 */
class IsInWishlistUseCase(private val service: WishlistService?) {

    operator fun invoke(contentId: String): Result<Any?, Boolean> {
        val result = service?.isWishlisted(contentId) ?: return Result(IllegalStateException("No wishlist service"), null)
        return Result(result.error, result.data as? Boolean)
    }
}
