package tv.mirada.iris.android.televisa.live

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

/**
 * Live TV from the start: the home menu's Live TV entry opens the live screen, whose player asks the
 * hidden cast code whether casting is there (README: where hidden code stops a job).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class LiveTvTest {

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
    fun liveTvOpensFromTheMenuAndItsPlayerReachesTheHiddenCastCheck() {
        app.logIn("ben", "ben123")
        val stop = runCatching {
            app.click("Live TV")
            app.awaitTrue { false }
        }.exceptionOrNull()
        val trace = generateSequence(stop) { it.cause }.toList()
        assertTrue("$stop", trace.any { it is UnsatisfiedLinkError && "isChromecastAvailable" in it.message.orEmpty() })
        assertTrue("the live screen makes the player",
            trace.flatMap { it.stackTrace.toList() }.any { it.className == LiveTVFragment_Phone::class.java.name })
    }
}
