/*
 * Drives the app under Robolectric against one BackendServer shared by all tests of the class,
 * logging in as cleo and working the side drawer of her home. The backend starts once before the
 * first test and stops after the last, while each test gets its own AppDriver that stopApp stops
 * afterwards. openDrawer logs in, taps the menu button and steps the drawer's slide with animate
 * until it is open. The tests then pick a section from the list, press back, or reach the settings
 * through the profile button and log out.
 */
package tv.mirada.iris.android.televisa.application.view

import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import backend.BackendServer
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.presenters.model.MenuItemModel
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.settings.views.IrisPreference

/** The side drawer of a home whose menu is a sidebar (the stand-in's home of cleo's segment). */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SidebarMenuTest {

    /**
     * Kept in the companion because JUnit's class-level hooks must be static; lateinit since only
     * startBackend sets it.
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
     * JUnit makes a new instance for each test method, so every test builds its own driver, after
     * the class's backend is already running.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /** Logs cleo in (her segment names the stand-in's home whose menu is a sidebar) and opens the drawer. */
    private fun openDrawer(): Pair<DrawerLayout, View> {
        app.logIn("cleo", "cleo123")
        // The lookup is repeated on each poll, and the safe call covers the time before the home's
        // layout holds the button.
        app.awaitTrue { app.activity.findViewById<View>(R.id.menuButton)?.isShown == true }
        app.activity.findViewById<View>(R.id.menuButton).performClick()
        val drawerLayout = app.activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val drawer = app.activity.findViewById<View>(R.id.drawer_menu)
        // Robolectric's paused main looper and the drawer's scroller don't advance on their own,
        // so each poll moves time and scroll forward before asking whether the drawer is open.
        app.awaitTrue { animate(drawerLayout); drawerLayout.isDrawerOpen(drawer) }
        return drawerLayout to drawer
    }

    @Test
    fun theMenuButtonOpensTheDrawerOfTheMenusSectionsAndOneOpensItsPage() {
        val (drawerLayout, drawer) = openDrawer()
        app.awaitTrue {
            animate(drawerLayout)
            // containsAll ignores order and any other texts on screen, so only these six section
            // names have to appear.
            app.texts(drawer).containsAll(listOf("Home", "Live TV", "TV Guide", "Movies", "Kids", "My rentals"))
        }

        val list = app.activity.findViewById<ExpandableListView>(R.id.sidebar_menu_list)
        // Scans every adapter position for the Kids section; first throws if no section has that
        // title.
        val kids = (0 until list.count).first { (list.getItemAtPosition(it) as MenuItemModel).section.title == "Kids" }
        // getChildAt takes an index among the rows on screen, not an adapter position, so the
        // first visible position is subtracted: with Kids at position 4 and position 1 the first
        // shown, child 3 is clicked.
        list.performItemClick(list.getChildAt(kids - list.firstVisiblePosition), kids, list.getItemIdAtPosition(kids))
        app.awaitTrue {
            animate(drawerLayout)
            // Done only once the Kids page's text shows and the drawer has slid fully away, since
            // isDrawerVisible stays true while any part of it is still on screen.
            app.texts().contains("For children") && !drawerLayout.isDrawerVisible(drawer)
        }
        // The entry of the section shown is marked.
        val kidsTitle = list.getChildAt(kids - list.firstVisiblePosition).findViewById<TextView>(R.id.title)
        // The expected color is resolved from the app's own resources.
        assertEquals(ContextCompat.getColor(app.activity, R.color.focus), kidsTitle.currentTextColor)
    }

    @Test
    fun backWithTheDrawerOpenClosesTheDrawerAndStaysInTheApp() {
        val (drawerLayout, drawer) = openDrawer()
        // Back goes through the dispatcher, so a callback the activity registered receives it
        // before any default handling.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.awaitTrue { animate(drawerLayout); !drawerLayout.isDrawerVisible(drawer) }
        // The activity still running shows that back closed the drawer instead of finishing the
        // activity.
        assertFalse(app.activity.isFinishing)
    }

    @Test
    fun theProfileButtonBesideTheSidebarOpensTheSettingsWhoseLastRowLogsOut() {
        app.logIn("cleo", "cleo123")
        app.awaitTrue { app.activity.findViewById<View>(R.id.profileButton)?.isShown == true }
        app.activity.findViewById<View>(R.id.profileButton).performClick()
        // Waits for a resumed settings fragment, not only an added one.
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        val settings = app.fragments().first { it is SettingsFragment } as SettingsFragment
        // The log-out row is found by its preference key; !! fails the test at once if the key is
        // absent.
        settings.mainSettingsFragment.findPreference<IrisPreference>("logOutPreference")!!.performClick()
        // A resumed handheld login fragment marks the log-out as done.
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld && it.isResumed } }
    }

    /** A frame's time passes and the drawer moves on, as a device's next frame draws it. */
    private fun animate(drawerLayout: DrawerLayout) {
        // Runs the main-looper tasks due within the next 50 ms of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // computeScroll advances the drawer's slide one step, as a device's next draw would.
        drawerLayout.computeScroll()
    }
}
