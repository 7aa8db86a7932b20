/*
 * Builds the bootstrap Retrofit factory with a logger that discards every line, points it at the
 * StandIn rule's server, and initialises the client before fetching. It then checks that the
 * bootstrap is complete and that its base URL is the server's own URL.
 */
package tv.mirada.iris.android.bootstrap.comms.bootstrap

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.bootstrap.comms.BootstrapRetrofitServiceFactory
import tv.mirada.iris.android.bootstrap.service.HttpLogger

/** The bootstrap read from the stand-in, which points the app at itself. */
class BootstrapApiClientTest {

    /**
     * The rule starts the server before each test and stops it afterwards.
     */
    @get:Rule
    val backend = StandIn()

    @Test
    fun bootstrapIsCompleteAndNamesThePlatform() {
        val factory = BootstrapRetrofitServiceFactory(emptyList(), object : HttpLogger {
            override fun log(module: String, message: String) = Unit
        }).apply { baseUrl = backend.server.url() }
        // init is called before get.
        val client = BootstrapApiClient(factory).apply { init() }

        // The !! calls fail the test if no bootstrap data comes back.
        val data = client.get()!!.bootstrapData!!

        assertEquals(listOf(true, backend.server.url()), listOf(data.isComplete(), data.baseUrl))
    }
}
