/*
 * Calls the OAuth2 token endpoint through SessionApiClient's Retrofit service: a password grant,
 * then a refresh with the refresh token it returned, then a second refresh with the same token.
 */
package tv.mirada.iris.android.androidinterface.comms.user

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

/** The OAuth2 token endpoint against the stand-in: a password grant, then its refresh. */
class SessionApiClientTest {

    @get:Rule
    val backend = StandIn()

    @Test
    fun passwordGrantGivesASessionThatRefreshes() {
        val client = SessionApiClient(backend.factory(SessionRetrofitService::class.java))
        client.setBaseUrl(backend.server.url())
        val service = client.retrofitService

        // The arguments are no extra headers, grant type "password", the password, the scope
        // "UserProfile" and the user name.
        val login = service.loginWithPasswordCall(emptyMap(), "password", "ana123", "UserProfile", "ana").execute().body()!!
        val refreshed = service.refreshTokenCall(emptyMap(), "refresh_token", login.refresh_token, "UserProfile").execute()

        // The refresh succeeds with 200 and issues a session different from the one from login.
        assertEquals(listOf(200, true), listOf(refreshed.code(), refreshed.body()!!.session != login.session))
        // A refresh token works once: using it again gets 401.
        assertEquals(401, service.refreshTokenCall(emptyMap(), "refresh_token", login.refresh_token, "UserProfile").execute().code())
    }
}
