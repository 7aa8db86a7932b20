package tv.mirada.iris.android.televisa.application.view

import android.app.Dialog
import android.widget.TextView
import backend.BackendServer
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import unnamed.MessagingConfigTask

/**
 * The platform's compatibility check of the app version (2.0.0) and the device from the start: a
 * refused one shows the update message, an accepted one nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class CompatibilityTest {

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

    private lateinit var app: AppDriver

    /** The compatibility checks that have finished since the application started. */
    private val checks = AtomicInteger()

    private val handheldRule get() = backend.data.getAsJsonObject("compatibility").getAsJsonObject("A")

    /** Sets the stand-in's minimum versions for phones and announces them in its version info. */
    private fun setMinimum(appVersion: String, platformVersion: String = "7.0") = synchronized(backend.data) {
        handheldRule.addProperty("minAppVersion", appVersion)
        handheldRule.addProperty("minPlatformVersion", platformVersion)
        val module = backend.data.getAsJsonArray("serviceVersions").map { it.asJsonObject }
            .single { it["name"].asString == "compatibility_A_TV" }
        module.addProperty("version", module["version"].asInt + 1)
    }

    private fun start() {
        AndroidIrisInterface.compatibilityService!!.addListener(object : ServiceListener {
            override fun onNotification(notification: ServiceNotification) {
                if (notification.type == MessagingConfigTask.COMPATIBILITY_CHECKED) checks.incrementAndGet()
            }
        })
        app = AppDriver()
    }

    @After
    fun stopApp() {
        app.stop()
        setMinimum("2.0.0")
    }

    private fun message(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun awaitMessage(): String {
        app.awaitTrue { message() != null }
        return message()!!.findViewById<TextView>(android.R.id.message).text.toString()
    }

    /** Has the version info announce the rule again and waits until the check that follows is done. */
    private fun recheck() {
        val before = checks.get()
        AndroidIrisInterface.versionInfoService!!.refresh()
        app.awaitTrue { checks.get() > before }
    }

    @Test
    fun aNewerRequiredVersionAsksForAnUpdateAnEqualOrOlderOneDoesNot() {
        start()
        app.awaitTrue { checks.get() > 0 }
        app.logIn("ben", "ben123")
        app.awaitTrue { AndroidIrisInterface.userService?.currentUser != null }
        // The stand-in asks for 2.0.0, this version.
        recheck()
        assertEquals(null, message())
        setMinimum("1.5.0")
        recheck()
        assertEquals(null, message())
        setMinimum("2.1.0")
        AndroidIrisInterface.versionInfoService!!.refresh()
        assertEquals(app.activity.getString(R.string.compatibility_message), awaitMessage())
    }

    @Test
    fun anIncompatibleDeviceGetsTheCompatibilityMessageAtTheStart() {
        // This Android version is older than the one that the stand-in asks of phones.
        setMinimum("2.0.0", "99.0")
        start()
        assertEquals(app.activity.getString(R.string.compatibility_message), awaitMessage())
        assertFalse(AndroidIrisInterface.compatibilityService!!.isCompatible())
    }
}
