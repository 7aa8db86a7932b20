package tv.mirada.iris.screens.settings

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.utility.PinPopupDialog
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.settings.fragments.DeviceDetailFragment
import tv.mirada.iris.screens.settings.fragments.SettingFragmentManageDevices
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.settings.views.IrisPreference

/** Settings from the start: the household's devices, behind the household PIN. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SettingsTest {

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

    private fun settings(): SettingsFragment = app.activity.supportFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment

    /** Types [pin] into the PIN popup that is showing and confirms it. */
    private fun enterPin(pin: String) {
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PinPopupDialog && it.dialog?.isShowing == true } }
        val dialog = (app.activity.supportFragmentManager.fragments.last { it is PinPopupDialog } as PinPopupDialog).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.pinInput)!!.setText(pin)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun theDeviceListOpensOnlyWithTheHouseholdPinAndADeviceShowsItsActions() {
        app.logIn("ana", "ana123")
        app.click("Ana")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is SettingsFragment && it.isResumed } }
        // The row may lie below the screen's end when the profile rows show; a tap on it runs its click.
        settings().mainSettingsFragment.findPreference<IrisPreference>("manageDevicesPreference")!!.performClick()
        enterPin("9999")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PinPopupDialog && it.dialog?.isShowing == true } }
        assertEquals(false, settings().childFragmentManager.fragments.any { it is SettingFragmentManageDevices })
        enterPin("1234")
        // The page lists the household's set-top boxes (the device service's STB list).
        app.awaitTrue { app.texts().contains("Set-top box") }
        app.click("Set-top box")
        app.awaitTrue { settings().childFragmentManager.fragments.any { it is DeviceDetailFragment && it.isResumed } }
        app.awaitTrue { app.texts().contains(app.activity.getString(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION)) }
    }
}
