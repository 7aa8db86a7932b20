package tv.iris.logger.dataaccess

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import tv.iris.logger.db.model.log_entry
import tv.iris.logger.model.LogAppState
import tv.iris.logger.model.Sonda

/** The logger's sonda reports reach the stand-in, which keeps them. */
class SondaRequestDataAccessTest {

    @get:Rule
    val backend = StandIn()

    @Test
    fun logsAreSentToTheSondaEndpoint() {
        val access = SondaRequestDataAccess(SondaRequestDataAccess.buildBaseUrl(backend.server.url()))
        val sonda = Sonda(true, 0, mapOf("level" to "D"))
        val appState = LogAppState("b1", "unit", "north", "hw-d2", "ana", "tok", "brand")

        assertTrue(access.send(sonda, appState, listOf(log_entry("Player", "E", "stalled", 1_700_000_000_000, "12-34"))))

        // single() also fails unless exactly one report was kept.
        val kept = backend.server.data.getAsJsonArray("sonda").single().asJsonObject
        assertEquals("stalled", kept.getAsJsonArray("logs")[0].asJsonObject["message"].asString)
        assertEquals("hw-d2", kept.getAsJsonObject("appState")["inspireHardwareId"].asString)
    }
}
