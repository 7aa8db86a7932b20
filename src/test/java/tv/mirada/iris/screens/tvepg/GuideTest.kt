package tv.mirada.iris.screens.tvepg

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.tvepg.view.EPGFragment

/** The TV guide from the start: the home menu's TV Guide entry opens it on the stand-in's channels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class GuideTest {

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
    fun theGuideOpensFromTheMenuWithTheChannels() {
        app.logIn("ben", "ben123")
        app.click("TV Guide")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is EPGFragment } }
        val guide = app.activity.supportFragmentManager.fragments.first { it is EPGFragment } as EPGFragment
        app.awaitTrue { runCatching { guide.epgMapWrapper.channels.size }.getOrDefault(0) >= 4 }
        assertTrue("the grid reaches past now", guide.epgMapWrapper.durationMinutes > guide.epgMapWrapper.nowMinute + 24 * 60)
    }
}
