/*
 * Drives the app's search end to end in Robolectric against one backend server, started once for
 * the class and stopped after all its tests. Each UI test calls openSearch to log in as ben, wait
 * for the home screen, open the search field from the toolbar and get the field, then types into
 * it. Results arrive asynchronously, so every check on them polls through awaitTrue. resultTitles
 * and resultCell walk the view tree and read titles from each nested StripAdapter's items. The
 * last test calls PowerSearchPresenter.buildQueries directly, with no screen.
 */
package tv.mirada.iris.screens.search

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.JsonParser
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.common.IrisAutoCompleteTextView
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.presenters.PowerSearchPresenter
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.cell.SnapshotView
import tv.mirada.iris.screens.elements.strip.StripAdapter

/** The search from the start: log in, open the search from the toolbar's button, type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SearchTest {

    /**
     * One backend serves every test in the class, so whatever a test reads from backend.data is
     * the same shared data for all of them.
     */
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

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh driver, which
     * stopApp shuts down afterwards.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /**
     * Waiting for "On now" makes sure the home screen is up before the search button is looked up,
     * and the field is returned only once it is shown.
     */
    private fun openSearch(): IrisAutoCompleteTextView {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        return app.activity.findViewById(R.id.search_edit_text)
    }

    private fun results(): RecyclerView = app.activity.findViewById(R.id.searchResultsRecyclerView)

    /**
     * Titles are taken from adapter items rather than drawn text, so items scrolled out of view
     * still count; for a RecyclerView its own StripAdapter items come first, then those found in
     * its children, which covers strips nested in an outer list whose adapter is not a
     * StripAdapter.
     */
    private fun resultTitles(view: View = results()): List<String?> = when (view) {
        is RecyclerView -> (view.adapter as? StripAdapter)?.items?.map { it.title }.orEmpty() +
            (0 until view.childCount).flatMap { resultTitles(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { resultTitles(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aSearchListsTheMatchingTitlesAndEvents() {
        val field = openSearch()
        field.setText("night")
        // The titles' group (the VOD title) and the events' group (broadcasts of the guide).
        app.awaitTrue { resultTitles().containsAll(listOf("Night Shift", "Quiz Night")) }
        // The outer list has one item per group, so 2 means both the titles' group and the
        // broadcasts' group are present.
        assertEquals(2, results().adapter!!.itemCount)
        assertFalse(resultTitles().contains("The Long Road"))
    }

    @Test
    fun aTitleThatAlsoAirsIsListedOnceAmongTheTitles() {
        val field = openSearch()
        field.setText("long road")
        // The film also airs in the guide; the broadcasts' group, left empty, is left out.
        app.awaitTrue { resultTitles().contains("The Long Road") }
        // A single group, and the exact-list check below shows the title appears only once.
        assertEquals(1, results().adapter!!.itemCount)
        assertEquals(listOf("The Long Road"), resultTitles())
    }

    @Test
    fun aResultOpensItsDetails() {
        val field = openSearch()
        field.setText("long road")
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // resultCell then searches the child views, so waiting for a non-null cell means it has
        // been drawn before it is clicked.
        app.awaitTrue { resultCell("The Long Road") != null }
        resultCell("The Long Road")!!.performClick()
        app.awaitTrue { app.texts().contains("Two brothers drive across the country.") }
    }

    /** The drawn cell of the result titled [title]. */
    private fun resultCell(title: String, view: View = results()): View? = when (view) {
        is RecyclerView -> (view.adapter as? StripAdapter)?.items?.indexOfFirst { it.title == title }?.takeIf { it >= 0 }
            ?.let { view.findViewHolderForAdapterPosition(it)?.itemView }
            ?: (0 until view.childCount).firstNotNullOfOrNull { resultCell(title, view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { resultCell(title, view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aBroadcastOnAirIsListedWithItsTimesAndWhatIsLeftOfIt() {
        // what a channel airs now (the stand-in's channel list says), of no VOD title
        val vodTitles = backend.data.getAsJsonArray("contents").map { it.asJsonObject }.filter { it.has("stream") }.map { it.get("title").asString }
        // Reads the channel list over HTTP from the backend and takes the first current content
        // title that is not a VOD title, so the match can only come from the broadcasts' group;
        // first throws if there is none.
        val onAir = JsonParser.parseString(URL(backend.url() + "elements/nodes/channels").readText()).asJsonObject.getAsJsonArray("nodes")
            .mapNotNull { it.asJsonObject.get("contentTitle")?.asString }.first { it !in vodTitles }
        openSearch().setText(onAir)
        app.awaitTrue { resultCell(onAir) != null }
        // The cast fails the test if the result is drawn by a view other than SnapshotView.
        val cell = resultCell(onAir) as SnapshotView
        // Each assertion's message shows the actual text, so a failure reports what the cell held.
        assertTrue("${cell.subtitle}", cell.subtitle?.contains(" - ") == true)
        assertTrue("${cell.detail}", cell.detail?.contains("min") == true)
    }

    @Test
    fun clearingTheFieldClearsTheResults() {
        val field = openSearch()
        field.setText("night")
        app.awaitTrue { resultTitles().contains("Night Shift") }
        field.setText("")
        // Emptying the field empties the list without showing the no-results text, which is kept
        // for a query that matched nothing.
        app.awaitTrue { results().adapter!!.itemCount == 0 }
        assertFalse(app.activity.findViewById<View>(R.id.searchEmptyText).isShown)
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyState() {
        val field = openSearch()
        field.setText("qwertyuiop")
        app.awaitTrue { app.activity.findViewById<View>(R.id.searchEmptyText).isShown }
        // search_no_results is formatted with the typed query itself.
        assertTrue(app.texts().contains(app.activity.getString(R.string.search_no_results, "qwertyuiop")))
        assertEquals(0, results().adapter!!.itemCount)
    }

    @Test
    fun typingSuggestsTheMatchingTitles() {
        val field = openSearch()
        // The suggestions adapter is attached some time after the field shows, so the test waits
        // for it before typing.
        app.awaitTrue { field.adapter is SearchSuggestionsAdapter }
        field.setText("harb")
        // the field filters 500 ms after the last edit
        val suggestions = { (0 until field.adapter.count).map { field.adapter.getItem(it).toString() } }
        // Each pass moves the main looper's clock on by 100 ms, so the filter delay can pass, and
        // sleeps 20 ms of real time for background work; the loop gives up after 40 s of wall
        // time.
        val until = System.currentTimeMillis() + 40_000
        while ("Harbour Lights" !in suggestions() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(suggestions().joinToString(), "Harbour Lights" in suggestions())
        // Every suggestion must contain the typed text, ignoring case, not just the expected one.
        assertTrue(suggestions().joinToString(), suggestions().all { it.contains("harb", ignoreCase = true) })
    }

    @Test
    fun eachSearchAsksForTitlesThenEventsOrRecordings() {
        // The phrase comes back trimmed. A false third argument makes the second query BROADCAST
        // and true makes it RECORDING, while the VOD query always comes first; a null device id is
        // accepted.
        val live = PowerSearchPresenter.buildQueries("  night ", "hw1", false)
        assertEquals(listOf("VOD", "BROADCAST"), live.map { it.broadcastType })
        assertTrue(live.all { it.phrase == "night" && it.deviceId == "hw1" && it.bouquetIds == "" })
        assertEquals(listOf("VOD", "RECORDING"), PowerSearchPresenter.buildQueries("night", null, true).map { it.broadcastType })
    }
}
