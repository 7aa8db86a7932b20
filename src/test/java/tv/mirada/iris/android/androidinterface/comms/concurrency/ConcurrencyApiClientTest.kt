/*
 * Creates two clients with different hardware ids that log in with one session token and one user
 * id, so both devices' reservations count against the same user. Setup gets the token once, then
 * builds both clients. Two streams may be reserved at a time, and a third request is refused with
 * a ConcurrencyError and HTTP 403. Releasing a reservation frees it, and the status call then
 * lists the rest.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.utilities.SystemCurrentTime

/** Playback reservations through the app's client against the stand-in: two streams at a time. */
class ConcurrencyApiClientTest {

    @get:Rule
    val backend = StandIn()

    /**
     * Each client gets its hardware id, the base URL and the shared user before it makes any
     * request.
     */
    private fun device(hardwareId: String, token: String) = ConcurrencyApiClient(hardwareId, SystemCurrentTime(0),
        Iso3CodeLanguageProviderImpl("eng"), backend.factory(PlaybackConcurrencyRetrofitService::class.java)).apply {
        setBaseUrl(backend.platform.connectionSettings.baseUrl)
        onUserLoggedIn(User("ana", token).apply { id = "u1" })
    }

    private lateinit var phone: ConcurrencyApiClient
    private lateinit var tablet: ConcurrencyApiClient

    @Before
    fun setUp() {
        val token = backend.sessionOf("u1")
        phone = device("hw-d2", token)
        tablet = device("hw-d3", token)
    }

    @Test
    fun reservationsAreHeldUntilReleased() {
        // The first reservation is taken from the phone for channel c1.
        val first = phone.checkConcurrency("c1").data as Reservation
        tablet.checkConcurrency("c2")

        val held = (phone.getConcurrencyStatus().data as List<*>).map { (it as Reservation).id }
        assertEquals(2, held.size)
        // The phone's status includes the tablet's reservation as well, which shows that
        // reservations are counted per user, not per device.
        assertTrue(first.id in held && first.delay > 0)
        // Deleting by id reports no error, and the held count drops from 2 to 1.
        assertEquals(null, phone.delete(first.id).error)
        assertEquals(1, (phone.getConcurrencyStatus().data as List<*>).size)
    }

    @Test
    fun aThirdStreamIsRefused() {
        phone.checkConcurrency("c1")
        tablet.checkConcurrency("c2")

        val third = phone.checkConcurrency("vod2")
        // The third reservation is refused even though it comes from a device that already holds
        // one.
        assertTrue(third.error is PlaybackConcurrencyError.ConcurrencyError)
        assertEquals(403, third.httpCode)
    }
}
