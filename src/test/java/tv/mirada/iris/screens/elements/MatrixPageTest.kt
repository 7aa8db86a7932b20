/*
 * Drives the real app under Robolectric against one BackendServer per class: each test logs in,
 * opens the Movies tab and reads the matrix grid's laid-out cells, then checks sort order, genre
 * filtering, the empty and error texts, and what selecting a cell does. The DetailsCalls shadow
 * swaps ApplicationNavigationManager.openDetails for a recorder, so a selected cell adds an entry
 * to a static list and no details screen opens. Reading the grid goes matrices, then grid, then
 * cells, then titles: find the matrix view, take its RecyclerView, collect its bound holders in
 * adapter order, and keep the fully visible ones.
 */
package tv.mirada.iris.screens.elements

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.navigation.ApplicationNavigationManager
import tv.mirada.iris.screens.elements.cell.CellViewHolder
import tv.mirada.iris.screens.elements.matrix.MatrixHandheldComponentView

/**
 * The Movies page from the start: its tab bar holds a matrix of the stand-in's VOD titles, which
 * the filters bar sorts and narrows, and whose cells run their select action.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = InspireApplication::class,
    shadows = [MatrixPageTest.DetailsCalls::class],
    instrumentedPackages = ["tv.mirada.iris.android.televisa.navigation"]
)
class MatrixPageTest {

    /** Records the details that the navigation manager is asked to open (the details screen is another job). */
    @Implements(ApplicationNavigationManager::class)
    class DetailsCalls {
        /**
         * Every ApplicationNavigationManager runs this in place of its own openDetails; the origin
         * argument is dropped, so each entry holds four values: content id, title, event id and
         * context.
         */
        @Implementation
        fun openDetails(contentId: String, title: String?, eventId: String?, context: ElementsContext?, origin: NotificationOrigin?) {
            opened.add(listOf(contentId, title, eventId, context))
        }

        companion object {
            /**
             * Lives in the JVM across tests and is never emptied by the runner, so each test that
             * asserts on it clears it first.
             */
            val opened = mutableListOf<List<Any?>>()
        }
    }

    companion object {
        /**
         * Set once per class and replaced when a test restarts the server, so every test sees the
         * instance that is running now.
         */
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // All tests of the class share this server and whatever data their requests change on
            // it.
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    @Test
    fun theMatrixSortsAndFiltersThroughItsFiltersBar() {
        openMovies()
        // Before any filter, the first six titles come in alphabetical order; later rows are not
        // checked.
        app.awaitTrue { titles().take(6) == listOf("Arrival", "Final Whistle", "Lights Out", "Little Explorers", "Night Shift", "The Long Road") }

        pickFilter("Sort by: Newest")
        app.awaitTrue { titles().take(4) == listOf("Arrival", "Lights Out", "The Storm", "Final Whistle") }

        pickFilter("Genre: Kids")
        // Kids narrows the newest-first list down to a single title.
        app.awaitTrue { titles() == listOf("Little Explorers") }
    }

    @Test
    fun aFilterWithoutResultsShowsTheNoResultsText() {
        openMovies()
        app.awaitTrue { titles().isNotEmpty() }
        pickFilter("Genre: News")
        app.awaitTrue { app.texts().contains(app.activity.getString(R.string.components_no_results)) }
    }

    @Test
    fun aMatrixPageThatFailsToLoadShowsTheErrorText() {
        openMovies()
        app.awaitTrue { titles().isNotEmpty() }
        // With the server down, the request made for the next filter fails; finally starts a new
        // server so later tests and stopBackend have one to use.
        backend.stop()
        try {
            pickFilter("Genre: Sport")
            app.awaitTrue { app.texts().contains(app.activity.getString(R.string.components_error_text)) }
        } finally {
            backend = AppDriver.startBackend()
        }
    }

    @Test
    fun selectingAVodCellOpensItsDetails() {
        // The shadow's list is static, so entries from earlier tests are cleared before counting
        // this click's.
        DetailsCalls.opened.clear()
        openMovies()
        app.awaitTrue { titles().contains("Night Shift") }
        cells().first { it.cell?.title == "Night Shift" }.itemView.performClick()
        app.awaitTrue { DetailsCalls.opened.isNotEmpty() }
        // A VOD cell passes its content id as the event id too, with the VOD context.
        assertEquals(listOf(listOf("vod4", "Night Shift", "vod4", ElementsContext.VOD)), DetailsCalls.opened)
    }

    @Test
    fun anAdultTitleTellsAKidsProfileThatAdultContentIsOff() {
        DetailsCalls.opened.clear()
        app.logIn("ana", "ana123")
        app.click("Kids")
        app.click("Movies")
        app.awaitTrue { titles().contains("Night Shift") }
        cells().first { it.cell?.title == "Night Shift" }.itemView.performClick()
        app.awaitTrue { ShadowToast.getTextOfLatestToast() == app.activity.getString(R.string.select_action_adult_content_disabled) }
        // On a Kids profile the adult title only raises the toast; openDetails is never reached.
        assertEquals(emptyList<Any>(), DetailsCalls.opened)
    }

    private fun openMovies() {
        app.logIn("ben", "ben123")
        app.click("Movies")
        // The tab labels All and Films appear once the Movies page and its tab bar have loaded.
        app.awaitTrue { app.texts().containsAll(listOf("All", "Films")) }
    }

    /** Opens the phone filters bar's dialog and picks the entry [label] ("filter: value"). */
    private fun pickFilter(label: String) {
        app.activity.findViewById<View>(R.id.filtersBar).performClick()
        // On a phone the filters bar opens its choices as a list AlertDialog, so the newest one is
        // the one just opened.
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // Entries match by prefix, so label only needs the start of an entry's text; if no entry
        // matches, the index passed on is -1.
        dialog.clickOnItem(dialog.items.indexOfFirst { it.startsWith(label) })
    }

    /**
     * The titles of the matrix cells drawn now, in grid order: placeholders are invisible, and the
     * grid (which scrolls itself) clips what lies below its height.
     */
    private fun titles(): List<String?> = cells()
        .filter { it.itemView.visibility == View.VISIBLE && it.itemView.bottom <= grid()!!.height }
        .map { it.cell?.title }

    /**
     * Only the first matrix found in a depth-first walk counts; null until one is attached and has
     * its grid.
     */
    private fun grid(): RecyclerView? = matrices().firstOrNull()?.findViewById(R.id.matrixGridView)

    private fun cells(): List<CellViewHolder> {
        // Before the matrix is attached this gives an empty list, so polling callers just see no
        // titles yet.
        val grid = grid() ?: return emptyList()
        // Only attached child views are read, and holders that are not CellViewHolder are dropped;
        // sorting by bindingAdapterPosition gives grid order even when child order differs.
        return (0 until grid.childCount).mapNotNull { grid.getChildViewHolder(grid.getChildAt(it)) as? CellViewHolder }
            .sortedBy { it.bindingAdapterPosition }
    }

    /**
     * The type check comes before ViewGroup, so the walk stops at a matrix and never searches its
     * children.
     */
    private fun matrices(view: View = app.activity.window.decorView): List<MatrixHandheldComponentView> = when (view) {
        is MatrixHandheldComponentView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { matrices(view.getChildAt(it)) }
        else -> emptyList()
    }
}
