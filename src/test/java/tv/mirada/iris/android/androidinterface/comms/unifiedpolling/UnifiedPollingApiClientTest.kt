/*
 * Polls module versions through UnifiedPollingApiClient. The client sends the module timestamps it
 * already knows, and the server returns only the modules that changed after them. setUserId must
 * be called with a session token before fetchModules; an unknown token gets UNAUTHORIZED.
 */
package tv.mirada.iris.android.androidinterface.comms.unifiedpolling

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.ModuleMap

/** Unified polling against the stand-in: only the modules changed since the client's last sync come back. */
class UnifiedPollingApiClientTest {

    @get:Rule
    val backend = StandIn()

    private lateinit var client: UnifiedPollingApiClient

    @Before
    fun setUp() {
        // The client is built only from the Retrofit factory and "app"; no base URL is set here.
        client = UnifiedPollingApiClient(backend.factory(UnifiedPollingRetrofitService::class.java), "app")
    }

    @Test
    fun pollAnswersTheModulesChangedSinceTheLastSync() {
        // setUserId is given a session token, which the server uses to find the user.
        client.setUserId(backend.sessionOf("u1"))
        val synced = "2025-01-01T00:00:00.000Z"
        // USER_DATA and OTT_DEVICES carry the newer sync time, while VOUCHERS carries a time a
        // year older.
        val known = arrayListOf(Module("USER_DATA", synced), Module("OTT_DEVICES", synced), Module("VOUCHERS", "2024-01-01T00:00:00.000Z"))

        val changed = (client.fetchModules(known) as Result<*, *>).data as ModuleMap

        // USER_DATA and OTT_DEVICES are missing because nothing changed after their time. VOUCHERS
        // is back because of its older time, and modules the client did not list also appear.
        assertEquals(setOf("SUBSCRIBER_SETTINGS", "DEVICE_SETTINGS", "VOUCHERS", "SEGMENTATION", "PURCHASE_LIST", "RECORDING_LIST"), changed.modules.keys)
    }

    @Test
    fun unknownSessionIsUnauthorized() {
        client.setUserId("expired-token")

        // Even with an empty module list, the unknown token is reported as UNAUTHORIZED.
        assertEquals(DataSourceUpdaterError.UNAUTHORIZED, (client.fetchModules(arrayListOf<Module>()) as Result<*, *>).error)
    }
}
