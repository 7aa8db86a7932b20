/*
 * Drives the app under Robolectric against one BackendServer shared by the class, logged in as
 * ben, whose purchases hold the title The Long Road. One test goes from the home menu's My rentals
 * entry to the rentals grid and on to the title's details; the other reaches the rentals history
 * from the settings. Each test waits for a screen to be resumed or for its texts to show before
 * acting on it, as the screens load asynchronously.
 */
package tv.mirada.iris.android.televisa.pvr.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.rentals.RentalsRecyclerAdapter
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/** The rentals list and the rentals history, from the start, on the stand-in's purchases of ben. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class MyRentalsFragmentTest {

    /**
     * Static so JUnit's class-level hooks can reach it; lateinit since only startBackend sets it.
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
     * A new driver for each test method, since JUnit makes a new instance per test.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    @Test
    fun theMenusRentalsEntryListsTheRentedTitle() {
        app.logIn("ben", "ben123")
        // Kids in the menu shows the menu has loaded before its My rentals entry is clicked.
        app.awaitTrue { app.texts().contains("Kids") }
        app.click("My rentals")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is MyRentalsFragment && it.isResumed } }
        // The grid's cells draw their titles.
        val grid = app.activity.findViewById<RecyclerView>(R.id.grid_view)
        // The titles must equal this one-item list exactly, so any other rental or a missing one
        // keeps the wait going.
        app.awaitTrue { (grid.adapter as RentalsRecyclerAdapter).cells.map { it.title } == listOf("The Long Road") }
        // With rentals present the empty view is INVISIBLE, not GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, app.activity.findViewById<View>(R.id.emptyView).visibility)

        // A rental opens its details.
        app.awaitTrue { grid.findViewHolderForAdapterPosition(0) != null }
        // The holder exists only once the grid has laid the row out, which the wait above ensures.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is ExtendedInfoFragment && it.isResumed } }
        // The details screen shows both the title and its description.
        app.awaitTrue { app.texts().containsAll(listOf("The Long Road", "Two brothers drive across the country.")) }
    }

    @Test
    fun theRentalsHistoryInTheSettingsListsThePurchases() {
        app.logIn("ben", "ben123")
        // Only the button's presence is awaited, not that it is shown.
        app.awaitTrue { app.activity.findViewById<View>(R.id.settingsButton) != null }
        app.activity.findViewById<View>(R.id.settingsButton).performClick()
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        // The row may lie below the screen's end.
        (app.fragments().first { it is SettingsFragment } as SettingsFragment)
            .mainSettingsFragment.scrollToPreference("purchasesHistoryPreference")
        // Clicked by its text once the scroll above has brought the row on screen.
        app.click("Rentals history")
        // The history lists ben's purchase by its title.
        app.awaitTrue { app.texts().contains("The Long Road") }
    }
}
