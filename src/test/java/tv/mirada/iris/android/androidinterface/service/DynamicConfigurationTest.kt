package tv.mirada.iris.android.androidinterface.service

import androidx.preference.Preference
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
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.serialization.ConfigurationDataSerializer
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * The dynamic configuration from the start: after log-in the version info announces the target's
 * configuration module with its md5, the configuration service fetches the document, saves it, and
 * its values replace the app's defaults (push.enabled, on by default, shows the notifications
 * settings).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class DynamicConfigurationTest {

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
    fun theServedConfigurationIsFetchedAfterLogInAndItsPushSwitchHidesTheNotificationsSettings() {
        // The stand-in's document for the app's target turns push messaging off.
        val document = backend.data.getAsJsonArray("dynamicConfigurations")[0].asJsonObject
        document.getAsJsonObject("config").getAsJsonObject("push").addProperty("enabled", false)
        app.logIn("ben", "ben123")
        val configuration = AndroidIrisInterface.dynamicConfigurationService!!
        app.awaitTrue { configuration.configurationFlow.value.version == "1" }

        assertEquals(false, configuration.configurationMap[IrisDynamicConfigurationKey.PUSH_ENABLED])
        // Saved where the service restores it from.
        val saved = ConfigurationDataSerializer(AndroidIrisInterface.dataStorage!!).load("configuration.data")!!
        assertEquals(listOf("1", "all", mapOf("enabled" to false)), listOf(saved.version, saved.region, saved.config.map["push"]))

        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        val settings = app.fragments().first { it is SettingsFragment } as SettingsFragment
        assertFalse(settings.mainSettingsFragment.findPreference<Preference>("notificationsCategory")!!.isVisible)
    }
}
