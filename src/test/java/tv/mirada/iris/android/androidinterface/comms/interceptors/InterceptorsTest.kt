/*
 * Checks the OkHttp interceptors added through RetrofitServiceFactory. It uses
 * SegmentationApiClient as the request under test and the StandIn rule's server to answer. The
 * session renewer is one shared object, RetrofitServiceFactory.refreshSessionInterceptor: the
 * tests install a Session callback and MinuteClock on it, and tearDown clears both. Renewal works
 * like this: a request gets 401, the interceptor calls refreshSession, which logs in again through
 * UserApiClient. On success it stores the new token and sends the request again; on failure it
 * reports the session expired.
 */
package tv.mirada.iris.android.androidinterface.comms.interceptors

import backend.StandIn
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.LoginResponse
import tv.mirada.iris.android.androidinterface.comms.UserResponse
import tv.mirada.iris.android.androidinterface.comms.segmentation.SegmentationApiClient
import tv.mirada.iris.android.androidinterface.comms.segmentation.SegmentationRetrofitService
import tv.mirada.iris.android.androidinterface.comms.user.UserApiClient
import tv.mirada.iris.android.androidinterface.comms.user.UserRetrofitService
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.utilities.SystemCurrentTime

/** The rules the app's interceptors add to every request, against the stand-in. */
class InterceptorsTest {

    @get:Rule
    val backend = StandIn()

    @After
    fun tearDown() {
        // The refresh interceptor is shared by every factory, so a callback or clock left here
        // would affect later tests.
        RetrofitServiceFactory.refreshSessionInterceptor.callbacks = null
        RetrofitServiceFactory.refreshSessionInterceptor.clock = null
    }

    /**
     * Each client gets a new factory with only the given interceptors, pointed at the server's
     * base URL.
     */
    private fun factory(service: Class<*>, vararg interceptors: Interceptor) =
        RetrofitServiceFactory(service, interceptors.toList(), backend.platform).apply { baseUrl = backend.platform.connectionSettings.baseUrl }

    /** The app's segmentation client, which sends the user's token and profile as headers. */
    private fun segmentation(vararg interceptors: Interceptor) =
        SegmentationApiClient(factory(SegmentationRetrofitService::class.java, *interceptors), backend.platform.connectionSettings.baseUrl)

    @Test
    fun providedHeadersAreAdded() {
        val token = backend.sessionOf("u1")
        // The interceptor adds both the session token and profile "p2" as headers, and the client
        // itself sends no session.
        val client = segmentation(AddHeadersInterceptor { mapOf("Authorization" to token, "IRIS-PROFILE-ID" to "p2") })

        // Profile p2's headers lead the server to answer the "home-kids" segment.
        assertEquals("home-kids", client.fetchSegmentationData().data!!.segmentsForPageIds["home"])
    }

    @Test
    fun headerTheRequestSetsIsNotReplaced() {
        val token = backend.sessionOf("u1")
        // The interceptor offers a valid token, but the client's own stale token is already on the
        // request. That header is kept, so the server answers 401.
        val client = segmentation(AddHeadersInterceptor { mapOf("Authorization" to token) })
        client.onUserLoggedIn(User("ana", "tok-stale"))

        assertEquals(401, client.fetchSegmentationData().httpCode)
    }

    /** Sessions of ana that the interceptor renews by logging in again with [password]. */
    private inner class Session(private val password: String) : RefreshUserSessionInterceptor.Callbacks {
        /**
         * This starts as a valid session of user u1, and it is updated whenever the interceptor
         * reports a new token.
         */
        var token: String? = backend.sessionOf("u1")
        /**
         * This is set only by onSessionExpired, so the tests can see whether renewal gave up.
         */
        var expired = false
        override fun getSessionToken() = token
        override fun onSessionTokenChanged(sessionToken: String?) {
            token = sessionToken
        }
        override fun refreshSession(): Boolean {
            // A new UserApiClient is built and initialised each time, so renewal does not use the
            // client being renewed.
            val users = UserApiClient(backend.factory(UserRetrofitService::class.java), backend.platform.connectionSettings).apply { init() }
            // A login with no data makes renewal fail with false; otherwise the new token is
            // stored through onSessionTokenChanged.
            val login = users.authenticate("ana", password).data as LoginResponse? ?: return false
            onSessionTokenChanged(login.userSessionToken)
            return true
        }
        override fun onSessionExpired() {
            expired = true
        }
    }

    /** The session of [session] in the app's client, after the stand-in has let it expire. */
    private fun expiredSession(session: Session): SegmentationApiClient {
        // The callbacks and clock are installed before the client is built, so its first request
        // already goes through them.
        RetrofitServiceFactory.refreshSessionInterceptor.callbacks = session
        RetrofitServiceFactory.refreshSessionInterceptor.clock = MinuteClock
        val client = segmentation()
        client.onUserLoggedIn(User("ana", session.token))
        // Deleting the token from the server's "sessions" data makes the server reject it, so the
        // next request gets 401 and renewal starts.
        backend.server.data.getAsJsonObject("sessions").remove(session.token)
        return client
    }

    @Test
    fun expiredSessionIsRenewedAndTheRequestSentAgain() {
        val session = Session("ana123")
        val client = expiredSession(session)
        val old = session.token

        // The answer is "home-default", not "home-kids", because this client sends no profile.
        assertEquals("home-default", client.fetchSegmentationData().data!!.segmentsForPageIds["home"])
        // The token must have changed, and the session must not have been marked expired.
        assertTrue(session.token != old && !session.expired)
    }

    @Test
    fun sessionThatCannotBeRenewedIsReportedExpired() {
        // This password does not log in, so refreshSession returns false.
        val session = Session("changed-password")
        val client = expiredSession(session)

        // The original 401 reaches the caller, and onSessionExpired has been called.
        assertEquals(401, client.fetchSegmentationData().httpCode)
        assertTrue(session.expired)
    }

    @Test
    fun restrictiveModeAnswersOtherRequestsItself() {
        // In restrictive mode the interceptor answers 403 itself, and the request log shows it
        // never reached the server.
        val client = segmentation(RestrictiveModeInterceptor { true })
        client.onUserLoggedIn(User("ana", backend.sessionOf("u1")))

        assertEquals(403, client.fetchSegmentationData().httpCode)
        assertTrue(backend.server.requests.none { it.contains("segmentation") })
    }

    @Test
    fun restrictiveModeLetsMandatoryRequestsThrough() {
        // The user fetch still succeeds in restrictive mode; the test name calls it a mandatory
        // request.
        val users = UserApiClient(factory(UserRetrofitService::class.java, RestrictiveModeInterceptor { true }),
            backend.platform.connectionSettings).apply { init() }

        assertEquals("s1", (users.fetchUser(backend.sessionOf("u1")).data as UserResponse).subscriberId)
    }

    /** A clock whose every reading is a minute after the last, so no renewal waits for another. */
    private object MinuteClock : SystemCurrentTime(0) {
        /**
         * The count starts at the wall-clock time, and AtomicLong keeps readings distinct even
         * under concurrent calls.
         */
        private val time = AtomicLong(System.currentTimeMillis())
        override fun currentTimeMillis() = time.addAndGet(60_000)
    }
}
