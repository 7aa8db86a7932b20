package tv.mirada.iris.android.televisa.application

import backend.BackendServer
import kotlin.concurrent.thread
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.screens.elements.AppDriver

/**
 * The app started again over the files of an earlier run: the services restore what they stored,
 * and a stored user goes on to home without logging in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RestartTest {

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

    private var app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /**
     * Closes the activity, stops what the application started and runs the application's start
     * again (the same files and preferences), then opens the activity as the launcher does.
     */
    private fun restart() {
        app.controller.pause().stop().destroy()
        app.stop()
        val application = RuntimeEnvironment.getApplication() as InspireApplication
        application.unregisterActivityLifecycleCallbacks(Assemblers.application)
        application.onCreate()
        app = AppDriver()
    }

    private fun onLogIn() = app.activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld }

    @Test
    fun aLoggedInUserStartsAgainOnHome() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        restart()
        assertTrue(AndroidIrisInterface.userService!!.isLoggedIn())
        app.awaitTrue { app.texts().containsAll(listOf("Live TV", "Movies", "On now")) && !onLogIn() }
    }

    @Test
    fun aLoggedOutUserStartsAgainOnLogIn() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        thread { AndroidIrisInterface.userService!!.logout() }.join()
        app.awaitTrue { onLogIn() }
        restart()
        app.awaitTrue { onLogIn() }
        assertNull(AndroidIrisInterface.userService!!.currentUser)
    }

    @Test
    fun aFirstLaunchRunsTheUpdateActionAndStoresTheVersionAndTheSameVersionRunsNothing() {
        val update = "iris-update-checker-prefs" to "current.platform.version"
        val client = "iris-client-prefs"
        // This launch stored the installed version (the manifest's 200).
        assertEquals(200, Assemblers.memoryCachedPreferencesManager.getInt(-1, update.first, update.second))
        // Files of an earlier version, which stored none: the action keeps only the platform's name.
        Assemblers.memoryCachedPreferencesManager.run {
            remove(update.first, update.second)
            putString(client, "current.platform.name", "Main")
            putString(client, "stale", "x")
        }
        restart()
        Assemblers.memoryCachedPreferencesManager.run {
            assertNull(getString(client, "stale", null))
            assertEquals("Main", getString(client, "current.platform.name", null))
            assertEquals(200, getInt(-1, update.first, update.second))
            putString(client, "stale", "x")
        }
        restart()
        assertEquals("x", Assemblers.memoryCachedPreferencesManager.getString(client, "stale", null))
    }

    @Test
    fun aStoredUserWithoutItsStoredPasswordIsDiscarded() {
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        // The secure storage lost the password (as a device's keystore can), the user file stays.
        AndroidIrisInterface.secureStorage.delete("pass")
        restart()
        app.awaitTrue { onLogIn() }
        assertNull(AndroidIrisInterface.userService!!.currentUser)
    }
}
