package tv.mirada.iris.android.televisa.application.view

import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import java.nio.file.Paths
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld

/** The program as it starts: InspireApplication, then ApplicationActivity, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class ApplicationActivityTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start(0, Paths.get("stubs/backend/data.json"))
            System.setProperty("platform.baseUrl", backend.url())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val activity = Robolectric.buildActivity(ApplicationActivity::class.java).setup().get()

    @After
    fun stopApp() {
        AndroidIrisInterface.backgroundTasksService?.executor?.shutdownNow()
        AndroidIrisInterface.irisDatabase?.close()
        // The next test's application starts the services again.
        AndroidIrisInterface.services.clear()
        AndroidIrisInterface.backgroundTasksService = null
        AndroidIrisInterface.dataStorage = null
        AndroidIrisInterface.localizedDataStorage = null
    }

    @Test
    fun startsOnTheLogInScreen() {
        assertTrue(activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld })
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndTheRightOneLeadsOn() {
        logIn("ana", "wrong")
        awaitTrue { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialogTexts = textsOf(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")
        assertTrue(dialogTexts, dialogTexts.contains(activity.getString(R.string.iris_error_logging_18)))
        ShadowDialog.getLatestDialog().dismiss()

        // ana has two profiles: she is asked which one first.
        logIn("ana", "ana123")
        awaitTrue { activity.supportFragmentManager.fragments.any { it is SelectProfileFragmentHandheld } }
    }

    @Test
    fun logOutReturnsToTheLogInScreen() {
        logIn("ben", "ben123")
        awaitTrue { activity.findViewById<android.view.View>(R.id.settingsButton) != null }
        activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        awaitTrue { activity.findViewById<android.view.View>(R.id.close_session_button) != null }
        activity.findViewById<android.view.View>(R.id.close_session_button).performClick()
        awaitTrue { activity.supportFragmentManager.fragments.any { it is LoginFragmentHandheld } }
        assertEquals(null, AndroidIrisInterface.userService!!.currentUser)
    }

    private fun logIn(user: String, password: String) {
        activity.findViewById<TextView>(R.id.edit_text_user).text = user
        activity.findViewById<TextView>(R.id.edit_text_password).text = password
        activity.findViewById<android.view.View>(R.id.login_button).performClick()
    }

    private fun textsOf(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun awaitTrue(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(done())
    }
}
