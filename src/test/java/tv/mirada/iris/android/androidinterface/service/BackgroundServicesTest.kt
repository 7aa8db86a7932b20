package tv.mirada.iris.android.androidinterface.service

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Unified polling and version info as AndroidIrisInterface wires them against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {

    @get:Rule
    val app = RunningApp()

    @Test
    fun aModuleBumpedOnTheBackendReloadsItsData() {
        app.login()
        val polling = AndroidIrisInterface.unifiedPollingService!!
        // The log-in's first poll announces every module, and the vouchers load once.
        app.awaitTrue { app.requestsTo("/vouchers").isNotEmpty() }
        polling.refresh()
        Thread.sleep(300)
        val before = app.requestsTo("/vouchers").size
        // Nothing changed on the backend: a poll reloads nothing.
        polling.refresh()
        Thread.sleep(300)
        assertTrue(app.requestsTo("/vouchers").size == before)
        synchronized(app.backend.data) {
            val vouchers = app.backend.data.getAsJsonArray("modules").map { it.asJsonObject }.single { it["name"].asString == "VOUCHERS" }
            vouchers.addProperty("version", 2)
            vouchers.addProperty("lastSync", "2025-02-01T00:00:00.000Z")
        }
        polling.refresh()
        app.awaitTrue { app.requestsTo("/vouchers").size == before + 1 }

        // A voucher missing from the catalogue makes the backend fail the next version's load; the
        // next poll delivers that version again and loads it once the backend answers.
        val owned = app.backend.data.getAsJsonArray("users").map { it.asJsonObject }.single { it["username"].asString == "ana" }
            .getAsJsonArray("vouchers")
        synchronized(app.backend.data) {
            owned.add(com.google.gson.JsonObject().apply { addProperty("code", "NO-SUCH-VOUCHER") })
            app.backend.data.getAsJsonArray("modules").map { it.asJsonObject }.single { it["name"].asString == "VOUCHERS" }.run {
                addProperty("version", 3)
                addProperty("lastSync", "2025-03-01T00:00:00.000Z")
            }
        }
        polling.refresh()
        app.awaitTrue { app.requestsTo("/vouchers").size == before + 2 }
        Thread.sleep(300)
        synchronized(app.backend.data) { owned.remove(0) }
        polling.refresh()
        app.awaitTrue { app.requestsTo("/vouchers").size == before + 3 }
    }

    /**
     * Unified polling's interval in seconds. Here the platform runs without the application that
     * calls startUpdates, so no repeating task holds it: the service's own field is read.
     */
    private fun pollingDelay(): Int =
        DataSourceUpdaterService::class.java.getDeclaredField("refreshTime").apply { isAccessible = true }
            .getInt(AndroidIrisInterface.unifiedPollingService)

    private fun setBackendDelays(seconds: Int) = synchronized(app.backend.data) {
        val polling = app.backend.data.getAsJsonObject("polling")
        polling.addProperty("refreshDelayInSeconds", seconds)
        val byStatus = polling.getAsJsonObject("refreshDelaysByStatus")
        byStatus.keySet().toList().forEach { byStatus.addProperty(it, seconds) }
    }

    @Test
    fun thePollingIntervalFollowsTheBackendButNeverGoesUnder30Seconds() {
        app.login()
        val polling = AndroidIrisInterface.unifiedPollingService!!
        polling.refresh()
        assertEquals(300, pollingDelay())
        setBackendDelays(20)
        polling.refresh()
        assertEquals(300, pollingDelay())
        setBackendDelays(600)
        polling.refresh()
        assertEquals(600, pollingDelay())
    }
}
