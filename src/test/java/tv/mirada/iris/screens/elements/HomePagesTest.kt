package tv.mirada.iris.screens.elements

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.live.LiveTVFragment_Phone
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.ads.CircleIndicator
import tv.mirada.iris.screens.elements.cell.CellViewHolder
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
        app.awaitOnPage(2) { stripTitles().containsAll(listOf("The Long Road", "Night Shift")) }
        // The catalogue matrix, the fifth, shows its caption and its filters bar (sort A to Z).
        app.awaitOnPage(4) { app.texts().containsAll(listOf("All titles", "Filters", "A to Z")) }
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
        app.awaitOnPage(3) { app.adsComponents().any { it.adapter.items.isNotEmpty() } }
        val banners = app.adsComponents().flatMap { it.adapter.items }
        assertEquals(listOf("The Long Road, now streaming", "Little Explorers for all the family", "All the sport, live"),
            banners.map { it.title })
        // The first banner's video streams the stand-in's own media of its content.
        assertEquals(backend.url() + "media/vod1.wav", banners[0].video?.playable?.url)
        // The page's last component, the inline banner, holds the adverts of the home slot.
        app.awaitOnPage(5) { app.adsComponents().flatMap { it.adapter.items }.map { it.title }.containsAll(listOf("All the sport, live", "Rent The Long Road")) }
    }

    @Test
    fun aTapOnTheFirstBannerOpensItsContent() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.awaitOnPage(3) { app.adsComponents().any { it.adapter.items.size == 3 } }
        app.click("The Long Road, now streaming")
        app.awaitTrue { app.texts().contains("Two brothers drive across the country.") }
    }

    @Test
    fun theBannerSliderMovesOnEachTimeABannersTimeIsOver() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        // The banner, the page's fourth component, at the top: it shows whole, whatever the strips
        // above it measure once their images come.
        (app.activity.findViewById<RecyclerView>(R.id.componentsRecyclerView).layoutManager as LinearLayoutManager)
            .scrollToPositionWithOffset(3, 0)
        app.awaitTrue { app.adsComponents().any { it.adapter.items.size == 3 } }
        // The banner's time runs while it shows whole on a window that has the focus (the app's
        // window on a device); the focus coming checks what shows.
        app.controller.windowFocusChanged(true)
        val slider = app.adsComponents().first { it.adapter.items.size == 3 }
        val indicator = slider.findViewById<CircleIndicator>(R.id.adsIndicator)
        val title = slider.findViewById<TextView>(R.id.adsBannerTitle)
        assertEquals(listOf(0, "The Long Road, now streaming"), listOf(indicator.selectedIndex, title.text.toString()))
        // The first banner shows for its 10 seconds, then the next one and its dot take over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(0, indicator.selectedIndex)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(1, "Little Explorers for all the family"), listOf(indicator.selectedIndex, title.text.toString()))
        assertTrue(indicator.getChildAt(1).isSelected && !indicator.getChildAt(0).isSelected)
        // And on again after the next one's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(2, "All the sport, live"), listOf(indicator.selectedIndex, title.text.toString()))
    }

    @Test
    fun selectingAChannelCellPlaysItsChannel() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.awaitTrue { channelCells().isNotEmpty() }
        // The live screen opens on the channel; its player stops at the hidden cast check.
        val stop = runCatching {
            channelCells().first().itemView.performClick()
            app.awaitTrue { false }
        }.exceptionOrNull()
        val trace = generateSequence(stop) { it.cause }.toList()
        assertTrue("$stop", trace.any { it is UnsatisfiedLinkError && "isChromecastAvailable" in it.message.orEmpty() })
        assertTrue(trace.flatMap { it.stackTrace.toList() }.any { it.className == LiveTVFragment_Phone::class.java.name })
    }

    /** The cells of the "On now" strip, the page's first strip. */
    private fun channelCells(): List<CellViewHolder> {
        val strip = recyclers().firstOrNull { it.adapter is StripAdapter } ?: return emptyList()
        return (0 until strip.childCount).mapNotNull { strip.getChildViewHolder(strip.getChildAt(it)) as? CellViewHolder }
    }

    private fun recyclers(view: View = app.activity.window.decorView): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view) + (0 until view.childCount).flatMap { recyclers(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { recyclers(view.getChildAt(it)) }
        else -> emptyList()
    }


    private fun stripTitles(view: View = app.activity.window.decorView): List<String?> = when (view) {
        is RecyclerView -> (view.adapter as? StripAdapter)?.items?.map { it.title }.orEmpty() +
            (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        is ViewGroup -> (0 until view.childCount).flatMap { stripTitles(view.getChildAt(it)) }
        else -> emptyList()
    }
}
