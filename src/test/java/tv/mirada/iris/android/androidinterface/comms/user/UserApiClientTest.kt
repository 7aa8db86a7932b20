/*
 * Logs in through UserApiClient and then fetches the user with the session token from the login
 * response. init is called once in setup before any call. A wrong password gets 401 and no data.
 */
package tv.mirada.iris.android.androidinterface.comms.user

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.LoginResponse
import tv.mirada.iris.android.androidinterface.comms.UserResponse

/** Log-in through the app's default strategy (the user API client itself) against the stand-in. */
class UserApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: UserApiClient

    @Before
    fun setUp() {
        client = UserApiClient(backend.factory(UserRetrofitService::class.java), backend.platform.connectionSettings)
        client.init()
    }

    @Test
    fun logInOpensASessionThatFetchesTheUser() {
        // A successful login's data is a LoginResponse that carries userSessionToken.
        val login = client.authenticate("ana", "ana123").data as LoginResponse

        val user = client.fetchUser(login.userSessionToken).data as UserResponse
        // The subscriber id from the login and from the user fetch are the same, "s1".
        assertEquals(listOf("s1", "s1"), listOf(login.subscriberId, user.subscriberId))
        // The user's favourite channels come back in order: c1, then c2.
        assertEquals(listOf("c1", "c2"), user.favourites!!.channelIds)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val result = client.authenticate("ana", "wrong")

        // The failure carries HTTP 401, GENERIC_ERROR and null data.
        assertEquals(listOf(401, UserError.GENERIC_ERROR, null), listOf(result.httpCode, result.error, result.data))
    }
}
