/*
 * Drives the whole app under Robolectric against one backend server per class, and checks the
 * recordings screen from log-in through deletion. Before each test the backend's recordings are
 * rebuilt from the stubs file and hold exactly three recordings for owner u1, so every test starts
 * from the same list. Each test reaches a screen by tapping visible text and polls with awaitTrue
 * until the UI matches. Private helpers walk the shown view tree to find lists, cells, titles and
 * dialog buttons, and deletion is checked both on screen and in the backend's data.
 */
package tv.mirada.iris.android.televisa.pvr.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.cell.CellViewHolder

/**
 * The recordings section from the start: ana (whose set-top box records) opens My recordings from
 * the home menu, filters, opens and deletes her recordings; the details of a series she records
 * under a linked parent open the parent's recordings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RecordingsScreenTest {

    companion object {
        /**
         * Set by startBackend before any test runs and shared by every test, so its data carries
         * changes from one test to the next unless anasRecordings replaces them.
         */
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

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, and stopApp
     * stops it.
     */
    private val app = AppDriver()

    /** Ana's recordings: two done yesterday (a match, a film not yet watched) and the day's last film on c1, still to come. */
    @Before
    fun anasRecordings() {
        val stored = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject.getAsJsonObject("recordings")
        // The recording that the stand-in's data holds for her goes, so she holds these three only.
        stored.getAsJsonArray("items").asList().removeIf { it.asJsonObject["owner"].asString == "u1" }
        // Truncating to seconds gives an ISO string with no fractional part for the JSON below;
        // one day back places both titled recordings in the past.
        val yesterday = Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
        // The third entry has no title, time or genre of its own; it names event e-c1-7, which the
        // screen shows as Late Film with that event's synopsis and genre.
        listOf(
            """{"id": 11, "type": "Recording", "channelId": "c3", "start": "$yesterday", "duration": 7200, "title": "Football League", "genres": ["g2"], "watched": true}""",
            """{"id": 12, "type": "Recording", "channelId": "c4", "start": "$yesterday", "duration": 5400, "title": "Cinema Classics", "genres": ["g1"]}""",
            """{"id": 13, "type": "EventScheduledRecording", "eventId": "e-c1-7"}"""
        ).forEach { stored.getAsJsonArray("items").add(recording(it)) }
        // Gson's JsonObject.add replaces an existing member of the same name, so the server now
        // serves this rebuilt object.
        backend.data.add("recordings", stored)
    }

    @After
    fun stopApp() = app.stop()

    @Test
    fun recordingsAreListedFilteredOpenedAndDeleted() {
        openRecordings()
        // Polls until the count text and the first drawn title both match, which also waits for
        // the list to load.
        app.awaitTrue { app.texts().contains("3 recordings") && titles().firstOrNull() == "Cinema Classics" }

        cell("Late Film").performClick()
        // The scheduled recording opens a details screen built from its event's title and
        // synopsis; back then returns to the list.
        app.awaitTrue { app.texts().containsAll(listOf("Late Film", "A thriller on the coast.")) }
        app.activity.onBackPressedDispatcher.onBackPressed()

        filterBy("Category", "Sport")
        // Only Football League carries the sport genre g2, so the count becomes singular.
        app.awaitTrue { app.texts().contains("1 recording") && titles() == listOf("Football League") }
        // the recording still to come is in its event's genres: Late Film is a film
        filterBy("Category", "Movies and series")
        app.awaitTrue { app.texts().contains("2 recordings") && titles().toSet() == setOf("Cinema Classics", "Late Film") }
        filterBy("Category", "All")
        // Choosing All clears the category filter and brings back all three.
        app.awaitTrue { app.texts().contains("3 recordings") }

        // A long click starts selection mode, which the "1 recording selected" text shows.
        cell("Cinema Classics").performLongClick()
        app.awaitTrue { app.texts().contains("1 recording selected") }
        deleteSelected()
        // The count falls to 2 only after both dialogs from deleteSelected are confirmed.
        app.awaitTrue { app.texts().contains("2 recordings") && "Cinema Classics" !in titles() }

        cell("Football League").performLongClick()
        // While selection mode is on, a plain click adds a cell to the selection instead of
        // opening it, which gives two selected.
        cell("Late Film").performClick()
        app.awaitTrue { app.texts().contains("2 recordings selected") }
        deleteSelected()
        app.awaitTrue { app.texts().contains("No recordings") }
        // The backend check: no item owned by u1 is left in the data after both deletes.
        assertEquals(emptyList<JsonObject>(), anas())
    }

    @Test
    fun aSeriesDetailsOpenTheRecordingsLinkedUnderItsParent() {
        // The parent and its two episodes are added only for this test; the next @Before replaces
        // the whole recordings object.
        listOf(
            """{"id": 20, "type": "LinkedRecordingParent", "contentId": "ser1", "title": "Harbour Lights", "deviceId": "d1", "active": true}""",
            """{"id": 21, "type": "Recording", "linkedParentId": 20, "seasonNumber": "1", "start": "2025-01-08T20:00:00Z", "duration": 2700, "title": "Arrival"}""",
            """{"id": 22, "type": "Recording", "linkedParentId": 20, "seasonNumber": "1", "start": "2025-01-09T20:00:00Z", "duration": 2700, "title": "The Storm"}"""
        ).forEach { backend.data.getAsJsonObject("recordings").getAsJsonArray("items").add(recording(it)) }
        app.logIn("ana", "ana123")
        app.click("Ana")
        app.awaitTrue { app.texts().contains("On now") }
        // The series is reached through search, so its cell sits in the search results, not in the
        // recordings list, hence recordingsOnly = false below.
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = "harbour"
        cell("Harbour Lights", recordingsOnly = false).performClick()
        // Waits for the details screen's historyButton before clicking it.
        app.awaitTrue { shown(R.id.historyButton) }

        app.activity.findViewById<View>(R.id.historyButton).performClick()

        // The episodes are listed in order of their start times.
        app.awaitTrue { titles() == listOf("Arrival", "The Storm") }
        // The header shows the parent's title and the season built from seasonNumber "1", each
        // once.
        assertEquals(listOf("Harbour Lights", "Season 1"), app.texts().filter { it == "Harbour Lights" || it.startsWith("Season") })
    }

    /**
     * Every recording built here gets owner u1, device d1, active true and the same lastModified,
     * so each one is listed for the account that logs in.
     */
    private fun recording(json: String) = JsonParser.parseString(json).asJsonObject.apply {
        addProperty("owner", "u1")
        addProperty("deviceId", "d1")
        addProperty("active", true)
        addProperty("lastModified", "2025-01-10T08:00:00.000Z")
    }

    /**
     * Synchronized on the data object, so the read does not run while another holder of that
     * object's lock is changing it.
     */
    private fun anas() = synchronized(backend.data) {
        backend.data.getAsJsonObject("recordings").getAsJsonArray("items").map { it.asJsonObject }.filter { it.get("owner").asString == "u1" }
    }

    private fun openRecordings() {
        app.logIn("ana", "ana123")
        app.click("Ana")
        app.click("My recordings")
    }

    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true

    /**
     * Depth-first from the window's root: a hidden view drops its whole subtree, and every shown
     * RecyclerView is collected, including ones nested in another list.
     */
    private fun lists(view: View = app.activity.window.decorView): List<RecyclerView> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOfNotNull(view as? RecyclerView) + (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The cells drawn in the lists on screen (the recordings list's only, with [recordingsOnly]), with their titles. */
    private fun cells(recordingsOnly: Boolean = true): List<Pair<View, String?>> =
        lists().filter { !recordingsOnly || it.id == R.id.recordingsList }.flatMap { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.map { it to (list.getChildViewHolder(it) as? CellViewHolder)?.cell?.title }
        }

    /**
     * Cells whose holder is not a CellViewHolder, or whose cell has no title, drop out here.
     */
    private fun titles(): List<String?> = cells().mapNotNull { it.second }

    /** The cell drawn with [title], the lists scrolled (down, then back to the top) until it is. */
    private fun cell(title: String, recordingsOnly: Boolean = true): View {
        // Each failed poll scrolls every shown list down by half its height, or back to position 0
        // once it cannot scroll further, so repeated polls pass over all of a list until the cell
        // is drawn.
        app.awaitTrue {
            cells(recordingsOnly).any { it.second == title }.also { found ->
                if (!found) lists().forEach { if (it.canScrollVertically(1)) it.scrollBy(0, it.height / 2) else it.scrollToPosition(0) }
            }
        }
        // Searched again after the wait, because scrolling rebinds the RecyclerView's child views.
        return cells(recordingsOnly).first { it.second == title }.first
    }

    /** Opens the filter screen, picks [option] in its [group] and goes back to the list. */
    private fun filterBy(group: String, option: String) {
        app.activity.findViewById<View>(R.id.filterBar).performClick()
        app.awaitTrue { app.texts().contains(group) }
        val texts = textViews(app.activity.window.decorView)
        // Only text views after the group's title are searched, so an option name that also
        // appears earlier on screen is not clicked; the awaitTrue above ensures the group is
        // found, since a -1 from indexOfFirst would make drop throw.
        texts.drop(texts.indexOfFirst { it.text.toString() == group }).first { it.text.toString() == option }.performClick()
        app.activity.onBackPressedDispatcher.onBackPressed()
    }

    /**
     * The same walk as lists, collecting shown TextViews; buttons extend TextView, so their labels
     * are included.
     */
    private fun textViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The selection toolbar's delete, then OK in the confirmation and in the result. */
    private fun deleteSelected() {
        app.activity.findViewById<View>(R.id.delete_button).performClick()
        // Two dialogs in turn, the confirmation and then the result; each round waits until the
        // clicked OK is no longer shown, so the next round cannot pick up the same button again.
        repeat(2) {
            app.awaitTrue { dialogViews().any { it.text.toString() == "OK" } }
            val ok = dialogViews().first { it.text.toString() == "OK" }
            ok.performClick()
            app.awaitTrue { !ok.isShown }
        }
    }

    /**
     * Searches only the windows of DialogFragments that are still added, so screen texts never
     * match as OK.
     */
    private fun dialogViews(): List<TextView> = app.fragments().filterIsInstance<DialogFragment>()
        .filter { it.isAdded }.mapNotNull { it.dialog?.window?.decorView }.flatMap { textViews(it) }
}
