/*
 * Wishlist operations: three remote calls returning Result, and isInWishlist, which answers with a
 * plain Boolean.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result

interface WishlistRepository {
  fun addToWishlist(contentId: String): Result<*, *>
  fun removeFromWishlist(contentId: String): Result<*, *>
  fun isWishlisted(contentId: String): Result<*, *>
  fun isInWishlist(contentId: String): Boolean
}
