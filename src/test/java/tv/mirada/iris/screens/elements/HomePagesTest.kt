package tv.mirada.iris.screens.elements

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.ads.AdsComponentHandheld
import tv.mirada.iris.screens.elements.strip.StripAdapter

/** The home pages from the start: log in, then the platform's pages as the stand-in serves them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class HomePagesTest {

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
    fun theHomePageShowsItsMenuAndStripsWithTheStandInsTitles() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().containsAll(listOf("Live TV", "Movies", "Kids", "On now")) }
        // The movies strip, the page's third component, holds the stand-in's VOD titles of its
        // genre (its cells draw them).
        app.activity.findViewById<RecyclerView>(R.id.componentsRecyclerView).scrollToPosition(2)
        app.awaitTrue { stripTitles().containsAll(listOf("The Long Road", "Night Shift")) }
    }

    @Test
    fun aMenuEntryOpensItsPage() {
        app.logIn("ben", "ben123")
        app.click("Kids")
        app.awaitTrue { app.texts().contains("For children") }
    }

    @Test
    fun aPageThatFailsToLoadShowsTheErrorAndRetry() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        Assemblers.navigationManager.openPage("no-such-page", null)
        app.awaitTrue { app.activity.findViewById<View>(R.id.pageRetryButton)?.isShown == true }
        assertTrue(app.texts().contains(app.activity.getString(R.string.page_error)))
    }

    @Test
    fun theHomePageBannerHoldsTheStandInsBannersOneWithItsOwnVideo() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        // The slider, the page's fourth component, after the movies strip.
        app.activity.findViewById<RecyclerView>(R.id.componentsRecyclerView).scrollToPosition(3)
        app.awaitTrue { adsComponents().any { it.adapter.items.isNotEmpty() } }
        val banners = adsComponents().flatMap { it.adapter.items }
        assertEquals(listOf("The Long Road, now streaming", "Little Explorers for all the family", "All the sport, live"),
            banners.map { it.title })
        // The first banner's video streams the stand-in's own media of its content.
        assertEquals(backend.url() + "media/vod1.wav", banners[0].video?.playable?.url)
    }

    private fun adsComponents(view: View = app.activity.window.decorView): List<AdsComponentHandheld> = when (view) {
        is AdsComponentHandheld -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { adsComponents(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun stripTitles(view: View = app.activity.window.decorView): List<String?> = when (view) {
        is RecyclerView -> (view.adapter as? StripAdapter)?.items?.map { it.title }.orEmpty() +
            (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        else -> emptyList()
    }
}
