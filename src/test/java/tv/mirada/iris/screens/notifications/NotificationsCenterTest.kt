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
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoLightFragment
import tv.mirada.iris.screens.profiles.ProfilesPreferencesImpl
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.settings.views.IrisChangeProfilePreference

/**
 * The notifications centre from the start: ben logs in, opens settings, where the notifications
 * row carries the badge, and opens the centre from that row; and the usage metrics that the app
 * sends from its start to log-out.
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
        app.stop()
        // each test reads the metrics that its own run sent
        synchronized(backend.data) { backend.data.remove("metrics") }
    }

    private fun notifications() = AndroidIrisInterface.irisNotificationsService!!.notificationsData.notifications

    /** Logs [user] in (picking [profile]), waits for its notifications, [notified], and opens settings at their row. */
    private fun openSettings(user: String = "ben", profile: String? = null, notified: Set<String> = setOf("n1", "n4")) {
        app.logIn(user, "${user}123")
        profile?.let { app.click(it) }
        app.awaitTrue { app.texts().contains("On now") }
        // ben's notifications of the stand-in: n1 (to all) and n4 (to him); n3 has expired
        app.awaitTrue { notifications().map { it.id }.toSet() == notified }
        // the notifications row lies towards the end of the settings screen
        settingsAt("notificationsPreference")
    }

    /** Opens settings from home's toolbar, at the row [key]. */
    private fun settingsAt(key: String) {
        app.activity.findViewById<View>(R.id.settingsButton).performClick()
        shown<SettingsFragment>().mainSettingsFragment.scrollToPreference(key)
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
        openSettings()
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

    @Test
    fun theAppsMetricsReachThePlatformFromItsStartToLogOut() {
        // the device setting that shows the active profile's row, as its switch (shown to a test
        // subscriber only) sets it
        ProfilesPreferencesImpl().setProfilesEnabled(true)
        openSettings("ana", "Ana", setOf("n1", "n2"))
        shown<SettingsFragment>().mainSettingsFragment.findPreference<IrisChangeProfilePreference>("changeProfilePreference")!!.performClick()
        shown<SelectProfileFragmentHandheld>()
        app.click("Kids")
        app.awaitTrue { app.texts().contains("On now") }
        settingsAt("notificationsPreference")
        app.click("Notification centre")
        app.click("Now in Basic")
        shown<ExtendedInfoLightFragment>()
        app.awaitTrue { clicked().isNotEmpty() }
        repeat(2) { app.activity.onBackPressedDispatcher.onBackPressed() }
        shown<SettingsFragment>().mainSettingsFragment.scrollToPreference("logOutPreference")
        app.click("Log out")
        app.awaitTrue { metrics().lastOrNull()?.get("action")?.asString == "stop-session" }
        val actions = metrics().map { it.get("action").asString }
        // the app's session from its start, then ana's with Ana, her change to Kids, the
        // notifications received, the one opened, and the end of the session at log-out
        assertEquals("new-session", actions.first())
        val sessions = metrics().filter { it.get("action").asString == "new-session" }
        assertEquals("p1", sessions.last().getAsJsonObject("params").getAsJsonObject("subscriber").getAsJsonObject("profile").get("id").asString)
        val change = metrics().single { it.get("action").asString == "change-profile" }
        assertEquals("p2", change.getAsJsonObject("params").getAsJsonObject("profile").get("id").asString)
        val received = metrics().filter { it.get("action").asString == "notification-received" }
        assertEquals(setOf("n1", "n2"), received.map { it.getAsJsonObject("params").get("nid").asString }.toSet())
        assertEquals("n2", clicked().single().getAsJsonObject("params").get("nid").asString)
        assertTrue(actions.indexOf("new-session") < actions.indexOf("change-profile")
            && actions.indexOf("notification-received") < actions.indexOf("notification-clicked"))
    }

    private fun metrics() = synchronized(backend.data) { backend.data.getAsJsonArray("metrics")?.map { it.asJsonObject }.orEmpty() }

    private fun clicked() = metrics().filter { it.get("action").asString == "notification-clicked" }

    private fun assertTrue(value: Boolean) = org.junit.Assert.assertTrue(value)
}
