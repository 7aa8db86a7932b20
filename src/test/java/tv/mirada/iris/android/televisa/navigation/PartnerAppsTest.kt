/*
 * Drives the app under Robolectric against one BackendServer shared by the class, logged in as
 * ben, and checks which activity Android is asked to start. Deep links go through
 * Assemblers.navigationManager, partner entries through the menu, and each result is read off
 * Robolectric's queue of started activities. awaitStartedActivity takes one intent off that queue,
 * so later waits in the same test see only activities started after it. The backend's request log
 * tells whether a deep link reached its service even when nothing opens.
 */
package tv.mirada.iris.android.televisa.navigation

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ExternalApp
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.AppDriver

/**
 * Deep links and partner apps from the start: after log-in, a link that names a partner and a
 * content is resolved by the stand-in and handed to Android; the stand-in's partner apps open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class PartnerAppsTest {

    /**
     * Static so JUnit's class-level hooks can start and stop it; lateinit since only startBackend
     * sets it.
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

    /**
     * Counts the POST /deeplinks entries in the backend's request log, synchronized on the list so
     * the count doesn't run while another holder of that lock changes it.
     */
    private fun deepLinkRequests() = synchronized(backend.requests) { backend.requests.count { it == "POST /deeplinks" } }

    private fun awaitStartedActivity(): Intent {
        // peek leaves the intent queued, and the following nextStartedActivity removes it.
        app.awaitTrue { shadowOf(app.activity).peekNextStartedActivity() != null }
        return shadowOf(app.activity).nextStartedActivity
    }

    @Test
    fun aDeepLinkOpensTheContentItNamesInItsPartnersApp() {
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.currentUser != null }
        // A partner that the stand-in doesn't know: its deep link service refuses, nothing opens.
        Assemblers.navigationManager.openDeepLink(DeepLinkData(null, "nobody", "vod1", null, null, null), null)
        // Exactly one request shows the link reached the backend's deep link service.
        app.awaitTrue { deepLinkRequests() == 1 }
        // Nothing signals that no activity will start, so the main looper is drained five times
        // with 50 ms pauses, about a quarter second, to let a late start appear before asserting
        // none was queued.
        repeat(5) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertNull(shadowOf(app.activity).peekNextStartedActivity())

        Assemblers.navigationManager.openDeepLink(DeepLinkData(null, "partnervideo", "vod1", null, null, null), null)
        val intent = awaitStartedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("partnervideo://watch/vod1", intent.dataString)
        assertEquals("org.partner.video", intent.`package`)
    }

    @Test
    fun theMenusPartnerEntryOpensThePartnerApp() {
        app.logIn("ben", "ben123")
        // The entry is clicked by its text; with no such app installed the intent is for its store
        // page.
        app.click("Netflix")
        // Not installed: its store page.
        assertEquals("market://details?id=com.netflix.ninja", awaitStartedActivity().dataString)
    }

    @Test
    fun thePartnerAppsAreTheStandInsAndLaunchingOneHandsItToAndroid() {
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.currentUser != null }
        // data carries no element type, so it is cast to List<ExternalApp>; the cast isn't checked
        // at run time, and a wrong element type would only fail at the map below.
        @Suppress("UNCHECKED_CAST")
        val apps = runBlocking { AndroidIrisInterface.externalAppsService!!.getExternalAppsList() }.data as List<ExternalApp>
        // The order of the list is part of the check.
        assertEquals(listOf("org.partner.video", "org.partner.kids"), apps.map { it.packageId })

        // Not installed: its store page.
        Assemblers.navigationManager.openDeepLink(DeepLinkData(null, null, null, null, apps[0].packageId, null), null)
        // apps[0] isn't installed, so the intent goes to its store page.
        assertEquals("market://details?id=org.partner.video", awaitStartedActivity().dataString)

        // Installed: the app itself.
        val launcher = ComponentName("org.partner.kids", "org.partner.kids.Main")
        // Registers a launcher activity for org.partner.kids with Robolectric's package manager,
        // so the app counts as installed and its main launcher activity resolves.
        shadowOf(app.activity.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        Assemblers.navigationManager.openDeepLink(DeepLinkData(null, null, null, null, apps[1].packageId, null), null)
        // For an installed app the intent names its launcher component.
        assertEquals(launcher, awaitStartedActivity().component)
    }
}
