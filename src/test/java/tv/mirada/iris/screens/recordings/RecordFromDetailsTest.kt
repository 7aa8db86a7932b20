package tv.mirada.iris.screens.recordings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * Recording from a broadcast's details, from the start: ben logs in, finds the broadcast by search,
 * opens it and records it (or its series) on his network recorder, which the stand-in keeps with a
 * quota; the recording dialog tells what came of it and the details show the recording's state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RecordFromDetailsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    /**
     * Every test starts from the stand-in's stored recordings (ben holds one of his quota of one) and
     * its events, with broadcasts still to come at any hour: channels 1 and 2 end their day at midnight,
     * so a film and an episode of Harbour Lights follow it.
     */
    @Before
    fun storedRecordingsAndEvents() {
        val stored = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
        backend.data.add("recordings", stored.getAsJsonObject("recordings"))
        backend.data.add("events", stored.getAsJsonObject("events").apply {
            getAsJsonArray("c1").add(JsonParser.parseString("""{"start": 1440, "duration": 120, "title": "Midnight Film", "genres": ["g1"], "ageRating": 0}"""))
            getAsJsonArray("c2").add(JsonParser.parseString("""{"start": 1440, "duration": 60, "contentId": "ep1"}"""))
        })
    }

    @After
    fun stopApp() = app.stop()

    @Test
    fun anUpcomingBroadcastIsRecordedFromItsDetailsAndShowsAsScheduled() {
        openBroadcast(quota = 5, query = "midnight", title = "Midnight Film")

        app.click("Record")

        app.awaitTrue { dialogTexts().containsAll(listOf("Recording scheduled", "The recording has been scheduled.")) }
        app.awaitTrue { recordedEvents().contains("Midnight Film") }
        // The details, reloaded with the recordings fetched again, show the scheduled recording.
        val scheduled = app.activity.resources.getQuantityString(R.plurals.extended_info_recording_scheduled_label, 1)
        app.awaitTrue { app.texts().contains(scheduled) && shown(R.id.removeButton) && !shown(R.id.confirmButton) }
    }

    @Test
    fun aSeriesIsRecordedWithItsEpisodesStillToCome() {
        openBroadcast(quota = 30, query = "harbour", title = "Harbour Lights")
        app.awaitTrue { app.texts().contains("Life in a fishing town.") }

        app.click("Record")

        app.awaitTrue { dialogTexts().contains("Recording scheduled") }
        // One recording of each of its episodes' broadcasts still to come that the details carry: channel 2's, under the series' title.
        val toCome = episodeBroadcastsToCome()
        app.awaitTrue { recordedEvents("eventId").sortedBy { it } == toCome && recordedEvents().all { it == "Harbour Lights" } }
        assertTrue(toCome.isNotEmpty())
    }

    @Test
    fun aScheduledRecordingIsCancelledFromTheDetails() {
        openBroadcast(quota = 5, query = "midnight", title = "Midnight Film")
        app.click("Record")
        app.awaitTrue { shown(R.id.removeButton) && recordedEvents().contains("Midnight Film") }
        closeDialog()

        app.click("Remove")

        app.awaitTrue { dialogTexts().containsAll(listOf("Recording stopped", "The recording has been stopped.")) }
        app.awaitTrue { !recordedEvents().contains("Midnight Film") }
        app.awaitTrue { shown(R.id.confirmButton) && !shown(R.id.removeButton) }
    }

    @Test
    fun aRecordingPastTheQuotaGetsTheNotEnoughSpaceMessage() {
        openBroadcast(quota = null, query = "midnight", title = "Midnight Film")

        app.click("Record")

        app.awaitTrue {
            dialogTexts().contains(app.activity.getString(R.string.recordings_not_enough_space_impulse_inactive_dialog_message))
        }
        app.awaitTrue { shown(R.id.confirmButton) }
        // Ben's one stored recording is all he holds.
        assertTrue(recordedEvents().isEmpty())
    }

    /** Logs in (ben's quota set to [quota] unless null), searches [query] and opens the result [title]. */
    private fun openBroadcast(quota: Int?, query: String, title: String) {
        quota?.let { backend.data.getAsJsonObject("recordings").getAsJsonObject("quota").addProperty("u2", it) }
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = query
        app.awaitTrue { app.cell(title) != null }
        app.cell(title)!!.performClick()
        app.awaitTrue { app.texts().any { title in it } && shown(R.id.confirmButton) }
    }

    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true

    /** The [field] of each recording that the stand-in holds for ben, but the one stored before. */
    private fun recordedEvents(field: String = "title"): List<String?> = synchronized(backend.data) {
        backend.data.getAsJsonObject("recordings").getAsJsonArray("items").map { it as JsonObject }
            .filter { it.get("owner")?.asString == "u2" && it.get("id").asInt != 1 }
            .map { it.get(field)?.asString }
    }

    /**
     * The ids of the broadcasts of Harbour Lights' episodes that its details carry (the first 20 by start of channel 2's
     * in the guide's seven days) and that have not ended.
     */
    private fun episodeBroadcastsToCome(): List<String> {
        val dayStart = java.time.LocalDate.now(java.time.ZoneOffset.UTC).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli()
        return (0 until 7).flatMap { day ->
            backend.data.getAsJsonObject("events").getAsJsonArray("c2").mapIndexedNotNull { index, event ->
                val e = event.asJsonObject
                val start = dayStart + day * 86_400_000L + e.get("start").asLong * 60_000
                Triple("e-c2-${index + 1}" + if (day == 0) "" else "-$day", start, start + e.get("duration").asLong * 60_000)
                    .takeIf { e.get("contentId")?.asString in listOf("ep1", "ep2", "ep3") }
            }
        }.sortedBy { it.second }.take(20).filter { it.third > System.currentTimeMillis() }.map { it.first }.sorted()
    }

    private fun dialogs() = app.fragments().filterIsInstance<DialogFragment>()

    private fun dialogTexts(): List<String> = dialogs().mapNotNull { it.dialog?.window?.decorView }.flatMap { app.texts(it) }

    /** Closes the recording dialog with its OK button. */
    private fun closeDialog() {
        app.awaitTrue { dialogTexts().contains("OK") }
        dialogs().forEach { dialog -> dialog.dialog?.window?.decorView?.let { ok(it)?.performClick() } }
        app.awaitTrue { dialogTexts().isEmpty() }
    }

    private fun ok(view: View): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == "OK" }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { ok(view.getChildAt(it)) }
        else -> null
    }
}
