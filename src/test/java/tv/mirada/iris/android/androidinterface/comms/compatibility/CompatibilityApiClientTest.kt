/*
 * Builds CompatibilityApiClient for handheld devices, calls init, then checks two app versions
 * against the minimum the backend holds.
 */
package tv.mirada.iris.android.androidinterface.comms.compatibility

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.service.CompatibilityRepository.CompatibilityDeviceType

/** The app version check against the stand-in's minimum versions. */
class CompatibilityApiClientTest {

    @get:Rule
    val backend = StandIn()

    @Test
    fun onlyVersionsFromTheMinimumOnAreEnabled() {
        val client = CompatibilityApiClient(CompatibilityDeviceType.HANDHELD, backend.factory(CompatibilityRetrofitService::class.java))
        client.init()

        // 2.1.0 is enabled and 1.9.9 is not; the second argument is the same for both, so only the
        // app version decides the result.
        assertEquals(listOf(true, false), listOf("2.1.0", "1.9.9").map { client.checkCompatibility(it, "8.0").enabled })
    }
}
