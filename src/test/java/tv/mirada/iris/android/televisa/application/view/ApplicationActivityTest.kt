/*
 * Starts the whole app under Robolectric with InspireApplication, drives ApplicationActivity
 * through AppDriver, and checks which screens and dialogs it reaches against one backend server
 * shared by every test in the class. The backend starts once before the class and stops after it,
 * while each test gets a fresh AppDriver that its @After stops. Login, polling and reporting
 * finish on other threads, so every check waits with awaitTrue. The test that edits the backend's
 * shared JSON data puts it back in a finally block, because later tests read the same data.
 */
package tv.mirada.iris.android.televisa.application.view

import android.os.Looper
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/** The program as it starts: InspireApplication, then ApplicationActivity, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ApplicationActivityTest {

    companion object {
        private lateinit var backend: BackendServer

        /**
         * Started once for the class, so all tests share its server, its data and its request log.
         */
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
     * Each test instance launches the activity anew.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    @Test
    fun startsOnTheLogInScreen() {
        // With no stored user, the first screen is the login fragment.
        assertTrue(app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld })
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndTheRightOneLeadsOn() {
        app.logIn("ana", "wrong")
        // The failed login is shown in a dialog, found through Robolectric's latest-dialog shadow.
        app.awaitTrue { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialogTexts = app.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
        // The expected text comes from the string resource; the message argument prints every
        // dialog text if the check fails.
        assertTrue(dialogTexts, dialogTexts.contains(app.activity.getString(R.string.iris_error_logging_18)))
        // Dismissed before logging in again.
        ShadowDialog.getLatestDialog().dismiss()

        // ana has two profiles: she is asked which one first.
        app.logIn("ana", "ana123")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
    }

    @Test
    fun logOutInSettingsReturnsToTheLogInScreen() {
        app.logIn("ben", "ben123")
        // The settings button exists only once the screen after login has loaded.
        app.awaitTrue { app.activity.findViewById<android.view.View>(R.id.settingsButton) != null }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        // Waits for the fragment to be resumed, not just added, before reaching into its
        // preferences.
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        (app.fragments().first { it is SettingsFragment } as SettingsFragment)
            .mainSettingsFragment.scrollToPreference("logOutPreference")
        // The preference was scrolled into view first so that the "Log out" item is on screen to
        // be clicked.
        app.click("Log out")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld } }
        // Logging out also clears the current user.
        assertEquals(null, AndroidIrisInterface.userService!!.currentUser)
    }

    @Test
    fun anAccountBlockedWhileLoggedInShowsWhyAndReturnsToTheLogInScreen() {
        // The app polls the platform at the shortest interval that it takes, so that its own
        // refresh of the subscriber comes within the test.
        val polling = backend.data.getAsJsonObject("polling")
        polling.addProperty("refreshDelayInSeconds", 30)
        polling.getAsJsonObject("refreshDelaysByStatus").addProperty("ACTIVE", 30)
        // The user's entry is changed in place, so the backend serves the new status on the next
        // request.
        val ana = backend.data.getAsJsonArray("users").map { it.asJsonObject }.first { it["username"].asString == "ana" }
        // Every step after the data changes runs in try, so the finally restores the account and
        // the polling even when an assertion fails.
        try {
            app.logIn("ana", "ana123")
            app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
            // The platform blocks the account and marks the subscriber's settings changed.
            ana.addProperty("status", "BLOCKED")
            backend.data.getAsJsonArray("modules").map { it.asJsonObject }.first { it["name"].asString == "SUBSCRIBER_SETTINGS" }
                .addProperty("lastSync", "2026-01-01T00:00:00.000Z")
            // A longer wait, since the block is only seen on the app's next poll, 30 seconds at
            // the least.
            app.awaitTrue(60_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialogTexts = app.texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
            // Both the message and its code must appear in the dialog.
            assertTrue(dialogTexts, dialogTexts.contains(app.activity.getString(R.string.iris_error_disable_blocked_account)))
            assertTrue(dialogTexts, dialogTexts.contains(app.activity.getString(R.string.iris_error_disable_blocked_account_code)))
            app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld } }
        } finally {
            // Puts back the values that other tests expect.
            ana.addProperty("status", "ACTIVE")
            polling.addProperty("refreshDelayInSeconds", 300)
            polling.getAsJsonObject("refreshDelaysByStatus").addProperty("ACTIVE", 300)
        }
    }

    @Test
    fun aSondaUsersLogInSendsHerReportAndAnotherUsersNone() {
        // Read live, so its size grows as reports arrive.
        val reports = backend.data.getAsJsonArray("sonda")
        // Counts user fetches, locked because the server thread adds to the request list.
        val userFetches = { synchronized(backend.requests) { backend.requests.count { "/user/get" in it } } }
        // Taken before login, so only this login's fetches are counted.
        val before = userFetches()
        app.logIn("ana", "ana123")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
        // Ana's user is refreshed (her profile carries no sonda status): nothing is reported.
        app.awaitTrue { userFetches() > before }
        // The main looper then runs for about a second more, giving any report time to arrive
        // before checking that none did.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(0, reports.size())
        AndroidIrisInterface.userService!!.logout()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld } }

        // Tess's sonda is on: her report, with the app's own log lines, reaches the platform.
        app.logIn("tess", "tess123")
        // The second user's report is the first one stored.
        app.awaitTrue { reports.size() > 0 }
        val report = reports[0].asJsonObject
        assertTrue(report.toString(), report["sonda"].asJsonObject["active"].asBoolean)
        // The report's app state names the user and the device's hardware id.
        assertEquals(report.toString(), listOf("tess", AndroidIrisInterface.hardwareId),
            listOf(report["appState"].asJsonObject["user"].asString, report["appState"].asJsonObject["inspireHardwareId"].asString))
        // Log lines from the app are attached to the report.
        assertTrue(report.toString(), report["logs"].asJsonArray.size() > 0)
    }
}
