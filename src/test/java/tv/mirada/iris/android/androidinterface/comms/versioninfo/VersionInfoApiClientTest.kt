/*
 * Sends a list of modules to VersionInfoApiClient.checkUpdates and expects each module's current
 * version, plus the server's revision number.
 */
package tv.mirada.iris.android.androidinterface.comms.versioninfo

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.Module

/** The version info check against the stand-in's module versions. */
class VersionInfoApiClientTest {

    @get:Rule
    val backend = StandIn()

    @Test
    fun checkAnswersTheVersionsOfTheAskedModules() {
        val client = VersionInfoApiClient(backend.factory(VersionInfoRetrofitService::class.java))

        // Both modules are sent at version "0", and the two last arguments are null.
        val modules = client.checkUpdates(arrayListOf(Module("VOUCHERS", "0"), Module("USER_DATA", "0")), null, null).data!!

        assertEquals(mapOf("USER_DATA" to "1", "VOUCHERS" to "1"), modules.modules.mapValues { it.value.version })
        // The server reports revision 300 along with the module versions.
        assertEquals(300, modules.revision)
    }
}
