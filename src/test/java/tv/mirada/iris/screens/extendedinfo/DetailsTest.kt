package tv.mirada.iris.screens.extendedinfo

import android.os.Looper
import android.view.View
import backend.BackendServer
import com.google.gson.JsonPrimitive
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/** A content's details from the start: log in, then open a title from the home page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class DetailsTest {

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

    @After
    fun stopApp() = app.stop()

    @Test
    fun aVodOfAHomeStripOpensItsDetailsWithTitleAndDescription() {
        openFromMoviesStrip("The Long Road")
        app.awaitTrue {
            app.texts().containsAll(listOf("The Long Road", "Two brothers drive across the country."))
        }
        // Once loaded, no spinner stays over the details.
        val details = app.activity.supportFragmentManager.fragments.filterIsInstance<ExtendedInfoFragment>().single()
        app.awaitTrue { details.requireView().findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
    }

    @Test
    fun theDetailsSaveButtonPutsTheVodOnTheWishlistAndTakesItOffAgain() {
        openFromMoviesStrip("The Long Road")
        app.click("Save")
        app.awaitTrue { app.texts().contains("Saved") && onWishlist("vod1") }
        app.click("Saved")
        app.awaitTrue { app.texts().contains("Save") && !onWishlist("vod1") }
    }

    @Test
    fun theDetailsShowTitlesLikeTheOneShownAndOnePickedOpensItsDetails() {
        openFromMoviesStrip("The Long Road")
        // The series Harbour Lights shares The Long Road's genre.
        app.awaitTrue { app.cell("Harbour Lights") != null }
        app.cell("Harbour Lights")!!.performClick()
        app.awaitTrue { app.texts().containsAll(listOf("Life in a fishing town.", "Season 1")) }
    }

    /** Logs in and opens the details of the VOD titled [title] from the home page's movies strip. */
    private fun openFromMoviesStrip(title: String) {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        // The movies strip, the page's third component, holds the stand-in's VOD titles.
        // The strip lays its cells out on the next frames.
        app.awaitOnPage(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); app.cell(title) != null }
        app.cell(title)!!.performClick()
        app.awaitTrue { app.texts().contains(title) }
    }

    /** Whether the stand-in holds [contentId] on any wishlist. */
    private fun onWishlist(contentId: String): Boolean = synchronized(backend.data) {
        backend.data.getAsJsonObject("wishlist").entrySet().any { it.value.asJsonArray.contains(JsonPrimitive(contentId)) }
    }
}
