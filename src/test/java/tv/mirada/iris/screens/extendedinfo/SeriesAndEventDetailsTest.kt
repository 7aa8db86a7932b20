package tv.mirada.iris.screens.extendedinfo

import android.view.View
import android.widget.TextView
import backend.BackendServer
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/** Details of a series (its episodes) and of a broadcast from the start: log in, search, open a result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SeriesAndEventDetailsTest {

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
    fun anEpisodeLeadsToItsSeriesWhoseEpisodesOpenTheirOwnDetails() {
        openSearchResult("arrival", "Arrival")
        app.awaitTrue { app.texts().containsAll(listOf("Harbour Lights", "S1 E1 Arrival", "A new doctor comes to town.")) }
        // Its clear stream plays here: no "not available on this device".
        assertFalse(app.texts().contains(app.activity.getString(R.string.device_info_not_available_device)))
        // The series' title above the episode's opens the series: its season and its episodes.
        app.click("Harbour Lights")
        app.awaitTrue { app.texts().containsAll(listOf("Life in a fishing town.", "1 season", "Season 1")) && app.cell("The Storm") != null }
        app.cell("The Storm")!!.performClick()
        app.awaitTrue { app.texts().containsAll(listOf("S1 E2 The Storm", "The fleet is caught at sea.")) }
    }

    @Test
    fun aBroadcastShowsItsTitleChannelAndStartTime() {
        // Of the two news programmes of channel One (06:00 and 15:00, UTC), the one not on air now: an airing one plays.
        val morning = LocalTime.now(ZoneOffset.UTC).let { it < LocalTime.of(6, 0) || it >= LocalTime.of(9, 0) }
        val (title, description, minutes) =
            if (morning) Triple("Morning News", "The day's headlines.", 360L) else Triple("Evening News", "News, weather and sport.", 900L)
        openSearchResult("news", title)
        val start = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).plusMinutes(minutes)
            .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
        app.awaitTrue {
            app.texts().containsAll(listOf(title, description, "One")) && app.texts().any { it.endsWith(start) }
        }
    }

    /** Logs in, searches for [query] from the toolbar and opens the result titled [title]. */
    private fun openSearchResult(query: String, title: String) {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.searchButton).performClick()
        app.awaitTrue { app.activity.findViewById<View>(R.id.search_edit_text)?.isShown == true }
        app.activity.findViewById<TextView>(R.id.search_edit_text).text = query
        app.awaitTrue { app.cell(title) != null }
        app.cell(title)!!.performClick()
    }
}
