package tv.mirada.iris.screens.extendedinfo

import android.os.Looper
import android.view.View
import backend.BackendServer
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * A bookmarked VOD from the start: its details show how far it was watched, and Watch goes to
 * the player helper, which stops where the hidden cast helper is first asked
 * (ChromecastHelper.isDisconnected), before its resume prompt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class BookmarkResumeTest {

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
    fun watchingABookmarkedVodShowsItsPositionAndReachesTheResumeStep() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        // Ben's rental of the title, which lets him watch it, comes with his purchase list.
        app.awaitTrue { (AndroidIrisInterface.purchaseService as PurchaseService).purchaseList.purchases.isNotEmpty() }
        app.awaitOnPage(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); app.cell("The Long Road") != null }
        app.cell("The Long Road")!!.performClick()
        app.awaitTrue { app.texts().contains("Two brothers drive across the country.") && app.texts().contains("Watch") }
        // Ben's bookmark of the title (25 minutes in) shows on the details.
        app.awaitTrue { app.activity.findViewById<View>(R.id.bookmarkView)?.isShown == true }

        val stop = assertThrows(UnsatisfiedLinkError::class.java) { app.click("Watch") }
        assertTrue(stop.stackTrace.joinToString("\n"), stop.stackTrace.any { it.className.endsWith("ChromecastHelper") && it.methodName == "isDisconnected" }
            || stop.message.orEmpty().contains("isDisconnected"))
    }
}
