package tv.mirada.iris.screens.notifications

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.MetrixService
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoLightFragment
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * The notifications centre from the start: ben logs in, opens settings, where the notifications
 * row carries the badge, and opens the centre from that row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class NotificationsCenterTest {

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
    fun stopApp() {
        MetrixService.instance = null
        app.stop()
    }

    private fun notifications() = AndroidIrisInterface.irisNotificationsService!!.notificationsData.notifications

    /** Logs [user] in (picking [profile]), waits for its notifications, [notified], and opens settings at their row. */
    private fun openSettings(user: String = "ben", profile: String? = null, notified: Set<String> = setOf("n1", "n4")) {
        app.logIn(user, "${user}123")
        profile?.let { app.click(it) }
        app.awaitTrue { app.texts().contains("On now") }
        // ben's notifications of the stand-in: n1 (to all) and n4 (to him); n3 has expired
        app.awaitTrue { notifications().map { it.id }.toSet() == notified }
        app.activity.findViewById<View>(R.id.settingsButton).performClick()
        // the notifications row lies towards the end of the settings screen
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        (app.fragments().first { it is SettingsFragment } as SettingsFragment)
            .mainSettingsFragment.scrollToPreference("notificationsPreference")
    }

    private inline fun <reified T : Fragment> shown(): T {
        app.awaitTrue { app.fragments().any { it is T && it.isResumed } }
        return app.fragments().first { it is T } as T
    }

    @Test
    fun theBadgeOfTheNotificationsRowShowsTheUnreadCount() {
        openSettings()
        app.awaitTrue { app.activity.findViewById<TextView>(R.id.notification_badge)?.isShown == true }
        assertEquals("2", app.activity.findViewById<TextView>(R.id.notification_badge).text.toString())
    }

    @Test
    fun theCentreListsTheValidNotificationsNewestFirstAndClearsTheBadge() {
        openSettings()
        app.click("Notification centre")
        val centre: NotificationsCenterFragment = shown()
        app.awaitTrue { app.texts(centre.requireView()).containsAll(listOf("Welcome", "Recordings full")) }
        val texts = app.texts(centre.requireView())
        // n1 was published two hours ago, n4 three hours ago; the expired n3 is not listed
        assertTrue(texts.indexOf("Welcome") < texts.indexOf("Recordings full"))
        assertFalse(texts.contains("Old news"))
        // once shown they no longer count on the badge
        app.awaitTrue { AndroidIrisInterface.irisNotificationsService!!.notificationsData.badgeCount == 0 }
    }

    @Test
    fun openingANotificationSendsItsMetricsEventAndDeletesIt() {
        // the metrics service and its session (no screen of this build starts them)
        MetrixService.instance = MetrixService(MetrixService.Config(true, true), backend.url())
        openSettings()
        MetrixServiceWrapper.getInstance().startSession(Profile("p1", null, null, "Ben", "", Profile.Type.ADULT,
            null, null, false, false, null, false, false, false, false, emptyList(), null))
        app.click("Notification centre")
        val centre: NotificationsCenterFragment = shown()
        app.awaitTrue { app.texts(centre.requireView()).contains("Welcome") }
        app.click("Welcome")
        app.awaitTrue { clicked().isNotEmpty() }
        val params = clicked().first().getAsJsonObject("params")
        assertEquals("n1", params.get("nid").asString)
        assertEquals("welcome", params.get("rid").asString)
        assertEquals("NC", params.get("orig").asString)
        // n1 has no action of its own: it is deleted from the list and the screen once handled
        app.awaitTrue { notifications().none { it.id == "n1" } && !app.texts(centre.requireView()).contains("Welcome") }
        assertEquals(listOf("n4"), notifications().map { it.id })
    }

    @Test
    fun aNotificationWithATitlesActionOpensItsDetails() {
        // ana's package brings n2, "Now in Basic", whose action opens The Long Road
        openSettings("ana", "Ana", setOf("n1", "n2"))
        app.click("Notification centre")
        app.click("Now in Basic")
        val details: ExtendedInfoLightFragment = shown()
        app.awaitTrue { app.texts(details.requireView()).contains("The Long Road") }
    }

    private fun clicked() = synchronized(backend.data) {
        backend.data.getAsJsonArray("metrics")?.map { it.asJsonObject }.orEmpty()
            .filter { it.get("action").asString == "notification-clicked" }
    }

    private fun assertTrue(value: Boolean) = org.junit.Assert.assertTrue(value)
}
