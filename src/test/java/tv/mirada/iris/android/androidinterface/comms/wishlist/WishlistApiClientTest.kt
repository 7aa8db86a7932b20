/*
 * Adds and removes wishlist items through WishlistApiClient as user u2, whose wishlist already
 * holds ser1. Adding content appends it to the wishlist. Removing content that is not on the
 * wishlist gives 404.
 */
package tv.mirada.iris.android.androidinterface.comms.wishlist

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.User

/** The user's wishlist through the app's client against the stand-in. */
class WishlistApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: WishlistApiClient

    @Before
    fun setUp() {
        // The second constructor argument is true.
        client = WishlistApiClient(backend.factory(WishlistRetrofitService::class.java), true)
        client.setBaseUrl(backend.platform.connectionSettings.baseUrl)
        // This logs in user u2, the owner of the wishlist the tests expect.
        client.onUserLoggedIn(User("ben", backend.sessionOf("u2")))
    }

    @Test
    fun addedContentIsOnTheWishlist() {
        assertEquals(null, client.addToWishlistRemote("vod2").error)

        // ser1 was already on the wishlist, and vod2 follows it after the add.
        assertEquals(listOf("ser1", "vod2"), client.fetchWishlist().data)
    }

    @Test
    fun removingContentNotOnTheWishlistFails() {
        val result = client.removeFromWishlistRemote("vod4")

        // vod4 is not on the wishlist, so removal gets 404 and GENERIC_ERROR.
        assertEquals(listOf(404, WishlistApiClient.WishlistError.GENERIC_ERROR), listOf(result.httpCode, result.error))
    }
}
