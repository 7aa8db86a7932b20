/*
 * Drives the settings screen end to end in Robolectric against one backend shared by the whole
 * class. openSettings logs in, picks a profile when one is given, waits for a PageFragment and
 * opens settings from its button; settings() then finds the SettingsFragment, whose child
 * fragments host each settings page. The tests cover back navigation, re-creating the activity
 * through app.controller together with its pages and PIN popup, the household PIN guarding the
 * device list, switches that need the account password, changing the household PIN, debug info and
 * removing devices. Tests that change backend.data (users' flags and PIN, devices) set it back at
 * their end, because later tests read the same data.
 */
package tv.mirada.iris.screens.settings

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidcomponents.utility.PinPopupDialog
import tv.mirada.iris.android.androidinterface.model.DeviceModel
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.screens.settings.fragments.DebugInfoFragment
import tv.mirada.iris.screens.settings.views.IrisSwitchPreference
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.settings.fragments.DeviceDetailFragment
import tv.mirada.iris.screens.settings.fragments.MainSettingsFragment
import tv.mirada.iris.screens.settings.fragments.VouchersFragment
import tv.mirada.iris.screens.settings.fragments.SettingFragmentManageDevices
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.settings.views.DeviceListAdapter
import tv.mirada.iris.screens.settings.views.IrisPreference

/** Settings from the start: the household's devices, behind the household PIN. */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class SettingsTest {

    /**
     * A single backend is shared by all tests, which is why the tests that change its users or
     * devices put them back.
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
     * JUnit makes a new instance for each test, so every test gets its own driver, stopped in
     * stopApp.
     */
    private val app = AppDriver()

    @After
    fun stopApp() = app.stop()

    /**
     * first throws when no SettingsFragment is attached, so call this only after openSettings or
     * an equivalent wait has seen it resumed.
     */
    private fun settings(): SettingsFragment = app.fragments().first { it is SettingsFragment } as SettingsFragment

    /** Types [pin] into the PIN popup that is showing in [activity] and confirms it. */

    @Test
    fun backFromASettingsPageReturnsToTheSettingsListThenHome() {
        openSettings("ben", "ben123", null)
        // The same title view is reused for every page, and its text changes as pages are pushed
        // and popped.
        val title = app.activity.findViewById<TextView>(R.id.secondary_frame_title)
        assertEquals("Settings", title.text.toString())
        settings().mainSettingsFragment.findPreference<IrisPreference>("myVouchersPreference")!!.performClick()
        app.awaitTrue { settings().childFragmentManager.fragments.lastOrNull() is VouchersFragment }
        assertEquals(app.activity.getString(R.string.pref_my_vouchers_title), title.text.toString())
        // the frame's back button goes back as the back key does
        val toolbar = app.activity.findViewById<Toolbar>(R.id.secondary_frame_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The test waits for the list to be back on top and settings resumed before it checks the
        // title again.
        app.awaitTrue { settings().childFragmentManager.fragments.lastOrNull() is MainSettingsFragment && settings().isResumed }
        assertEquals("Settings", title.text.toString())
        // A second back press from the list leaves settings and should bring back a resumed
        // PageFragment.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment && it.isResumed } }
    }

    @Test
    fun aReCreatedSettingsScreenShowsItsList() {
        openSettings("ben", "ben123", null)
        // A configuration change re-creates the activity and the fragments it showed.
        app.controller.recreate()
        // After recreate the old activity is gone, so texts are read from the new activity's decor
        // view.
        app.awaitTrue { app.texts(app.controller.get().window.decorView).contains("Change household PIN") }
    }

    @Test
    fun aDeviceRowBoundAgainShowsOnlyItsOwnCooldownAndPlayback() {
        // The click callback is a no-op, and the two devices differ in the values behind the
        // cooldown and playback views.
        val adapter = DeviceListAdapter {}
        adapter.submitList(listOf(
            DeviceModel("1", "d1", "h1", "Phone", null, null, 3, 1, true, false, false),
            DeviceModel("2", "d2", "h2", "Tablet", null, null, 0, 0, false, false, false)
        ))
        // A bare FrameLayout parent is enough to inflate a row without a screen around it.
        val holder = adapter.onCreateViewHolder(FrameLayout(app.activity), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(holder.binding.timeLeft.visibility, holder.binding.playingImage.visibility))
        // Binding the same holder to row 1 after row 0 checks that row 1 hides both views that row
        // 0 had shown, instead of keeping them.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf(View.GONE, View.GONE), listOf(holder.binding.timeLeft.visibility, holder.binding.playingImage.visibility))
    }

    @Test
    fun theDeviceListOpensOnlyWithTheHouseholdPinAndADeviceShowsItsActions() {
        // Ana's login leads to a profile choice, so her profile is tapped before the home page
        // shows.
        app.logIn("ana", "ana123")
        app.click("Ana")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
        // The row may lie below the screen's end when the profile rows show; a tap on it runs its click.
        settings().mainSettingsFragment.findPreference<IrisPreference>("manageDevicesPreference")!!.performClick()
        // A wrong PIN leaves the popup showing and does not add the device page.
        app.enterPin("9999")
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PinPopupDialog && it.dialog?.isShowing == true } }
        assertEquals(false, settings().childFragmentManager.fragments.any { it is SettingFragmentManageDevices })
        // The household PIN 1234 opens the device list.
        app.enterPin("1234")
        // The page lists the account's OTT devices (the provisioning service's list).
        app.awaitTrue { app.texts().contains("Kitchen tablet") }
        app.click("Kitchen tablet")
        app.awaitTrue { settings().childFragmentManager.fragments.any { it is DeviceDetailFragment && it.isResumed } }
        app.awaitTrue { app.texts().contains(app.activity.getString(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION)) }
        // A configuration change re-creates the device's page, whose actions still answer.
        val recreated = app.controller.recreate().get()
        app.awaitTrue { app.texts(recreated.window.decorView).contains(app.activity.getString(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION)) }
        // single() fails if the device page was lost or duplicated on re-creation; its device must
        // still be the one that was opened.
        val detail = app.fragments(recreated.supportFragmentManager).filterIsInstance<DeviceDetailFragment>().single()
        assertEquals("Kitchen tablet", detail.device.name)
        // The disconnect action has to open its confirmation dialog, found as the latest dialog
        // Robolectric tracked.
        detail.findPreference<Preference>("pref_disconnect")!!.performClick()
        app.awaitTrue { app.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.activity.getString(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION_LABEL)) }
    }

    @Test
    fun aPinPopupReCreatedWithItsScreenClosesAndTheRowAsksAgain() {
        openSettings("ana", "ana123", "Ana")
        settings().mainSettingsFragment.findPreference<IrisPreference>("manageDevicesPreference")!!.performClick()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PinPopupDialog && it.dialog?.isShowing == true } }
        // The re-created popup has no listener to take the PIN: it closes, and the row asks again.
        val recreated = app.controller.recreate().get()
        // After re-creation no PinPopupDialog may be left in the new activity's fragment manager.
        app.awaitTrue { recreated.supportFragmentManager.fragments.none { it is PinPopupDialog } }
        val settings = app.fragments(recreated.supportFragmentManager).filterIsInstance<SettingsFragment>().single()
        settings.mainSettingsFragment.findPreference<IrisPreference>("manageDevicesPreference")!!.performClick()
        // Passing recreated makes enterPin work on the popup shown in the new activity.
        app.enterPin("1234", recreated)
        app.awaitTrue { app.texts(recreated.window.decorView).contains("Kitchen tablet") }
    }

    /** The stand-in's record of [username]. */
    private fun backendUser(username: String): JsonObject =
        backend.data.getAsJsonArray("users").map { it.asJsonObject }.first { it.get("username").asString == username }

    /**
     * Only OTT devices of the given user are returned, which lets the removal test check the
     * backend's own list.
     */
    private fun ottDevices(userId: String) = backend.data.getAsJsonArray("devices").map { it.asJsonObject }
        .filter { it.get("userId").asString == userId && it.get("ott").asBoolean }

    /** Types [pin] into the PIN popup titled [title] once it shows, and confirms it. */
    private fun enterPin(title: Int, pin: String) = app.enterPin(pin, title = app.activity.getString(title))

    /** Types [password] into the password popup that shows after [previous] and confirms it. */
    private fun enterPassword(previous: android.app.Dialog?, password: String): android.app.Dialog {
        // A new dialog must be a different object from previous and be showing, so an answered
        // popup is never filled in twice; pass null for the first one.
        app.awaitTrue { ShadowAlertDialog.getLatestDialog().let { it != null && it !== previous && it.isShowing } }
        val dialog = ShadowAlertDialog.getLatestDialog() as android.app.AlertDialog
        // The first password popup and the one shown after a wrong password use different field
        // ids, and whichever is present takes the text.
        val field = dialog.findViewById<EditText>(R.id.preference_popup_label_edittext)
            ?: dialog.findViewById<EditText>(R.id.preference_error_password_popup_edittext)
        field.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return dialog
    }

    /**
     * Precondition for settings(): returns only once a SettingsFragment is attached and resumed.
     */
    private fun openSettings(user: String, password: String, profile: String?) {
        app.logIn(user, password)
        profile?.let { app.click(it) }
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PageFragment } }
        app.activity.findViewById<android.view.View>(R.id.settingsButton).performClick()
        app.awaitTrue { app.fragments().any { it is SettingsFragment && it.isResumed } }
    }

    /** Flips the settings switch [key] (scrolled into view), as a tap on it does. */
    private fun flipSwitch(key: String) {
        // Scrolling first binds the row so its switch widget exists; toggle then flips it as a tap
        // would, and the tests expect a password popup next.
        settings().mainSettingsFragment.scrollToPreference(key)
        val preference = settings().mainSettingsFragment.findPreference<IrisSwitchPreference>(key)!!
        app.awaitTrue { preference.switchWidget?.isShown == true }
        preference.switchWidget!!.toggle()
    }

    @Test
    fun parentalControlAndThePurchasePinChangeOnlyWithTheAccountPassword() {
        openSettings("ana", "ana123", "Ana")
        // Debug info is for test subscribers only.
        assertFalse(settings().mainSettingsFragment.findPreference<androidx.preference.Preference>("debugInfoCategory")!!.isVisible)

        flipSwitch("parentalStatusPreference")
        // A wrong password asks again; the right one stores the change.
        val first = enterPassword(null, "wrong")
        enterPassword(first, "ana123")
        // asString reads the stored value as text, so a boolean is compared as "true" or "false";
        // the backend and the app's current user must both change.
        app.awaitTrue { backendUser("ana").get("parentalEnabled").asString == "true" }
        app.awaitTrue { AndroidIrisInterface.userService!!.currentUser!!.parentalEnabled == true }

        // The last dialog shown so far is kept, so the next enterPassword waits for the one opened
        // by the second switch.
        val last = ShadowAlertDialog.getLatestDialog()
        flipSwitch("parentalPassToPurchasesPreference")
        enterPassword(last, "ana123")
        app.awaitTrue { backendUser("ana").get("purchaseNeedsPIN").asString == "false" }
        app.awaitTrue { AndroidIrisInterface.userService!!.currentUser!!.subscriber!!.purchaseNeedsPIN == false }
        // The household PIN is kept as it was.
        assertEquals("1234", backendUser("ana").get("pin").asString)
        // Puts ana's flags back for later tests that share the backend.
        backendUser("ana").addProperty("parentalEnabled", false)
        backendUser("ana").addProperty("purchaseNeedsPIN", true)
    }

    @Test
    fun theHouseholdPinChangesAfterTheCurrentOneIsGiven() {
        openSettings("ben", "ben123", null)
        settings().mainSettingsFragment.findPreference<IrisPreference>("editHouseholdPINPreference")!!.performClick()
        // A wrong current PIN 0000 brings up the error-titled popup, and the right one, 4321,
        // leads on to the new-PIN popup; each enterPin waits for its own title, so the order of
        // popups is checked too.
        enterPin(R.string.HOUSEHOLD_PIN_TITLE, "0000")
        enterPin(R.string.HOUSEHOLD_PIN_ERROR, "4321")
        enterPin(R.string.HOUSEHOLD_PIN_ENTER_NEW, "5678")
        // A confirmation that differs asks for it again.
        enterPin(R.string.HOUSEHOLD_PIN_CONFIRM, "5679")
        enterPin(R.string.HOUSEHOLD_PIN_CONFIRM_ERROR, "5678")
        app.awaitTrue { backendUser("ben").get("pin").asString == "5678" }
        val changed = app.activity.getString(R.string.HOUSEHOLD_PIN_CHANGED)
        // Success is shown as a dialog whose message is HOUSEHOLD_PIN_CHANGED.
        app.awaitTrue {
            ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() == changed
        }
        // Puts ben's PIN back for later tests.
        backendUser("ben").addProperty("pin", "4321")
    }

    @Test
    fun debugInfoShowsTheAppPlatformAndDeviceValuesToATestSubscriber() {
        // Tess is a subscriber of type "Test".
        openSettings("tess", "tess123", null)
        // Both rows show for tess, while the parental test above checks that debugInfoCategory
        // stays hidden for ana.
        listOf("debugInfoCategory", "enableProfilePreference").forEach {
            assertTrue(it, settings().mainSettingsFragment.findPreference<androidx.preference.Preference>(it)!!.isVisible)
        }
        settings().mainSettingsFragment.findPreference<IrisPreference>("debugInfoPreference")!!.performClick()
        app.awaitTrue { settings().childFragmentManager.fragments.any { it is DebugInfoFragment && it.isResumed } }
        // One line must start with the hardware id the app holds and also give the user's region.
        app.awaitTrue { app.texts().any { it.startsWith("HWID:" + AndroidIrisInterface.hardwareId) && it.contains("user region = south") } }
        // the capability decisions close the list
        assertTrue(app.texts().any { it.contains("isManageDevicesPinRequired: true") && !it.contains("error obtaining capabilities") })
    }

    @Test
    fun aDeviceIsDisconnectedByItsMacAddressAndDisconnectAllRemovesTheRest() {
        // A deep copy of the devices, taken before any change, lets finally restore them even when
        // the test fails.
        val devices = backend.data.getAsJsonArray("devices").deepCopy()
        try {
            openSettings("ana", "ana123", "Ana")
            settings().mainSettingsFragment.findPreference<IrisPreference>("manageDevicesPreference")!!.performClick()
            app.enterPin("1234")
            app.click("Ana's phone")
            app.click(app.activity.getString(R.string.SETTINGS_MANAGE_DEVICES_UNPROVISION))
            app.awaitTrue { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Only the kitchen tablet must be left among u1's OTT devices in the backend, and the
            // list on screen must match.
            app.awaitTrue { ottDevices("u1").map { it.get("label").asString } == listOf("Kitchen tablet") }
            app.awaitTrue { app.texts().contains("Kitchen tablet") && !app.texts().contains("Ana's phone") }
            // Disconnect all removes the remaining device, and the page then shows its empty text.
            app.click(app.activity.getString(R.string.pref_disconnect_devices))
            app.awaitTrue { ottDevices("u1").isEmpty() }
            app.awaitTrue { app.texts().contains(app.activity.getString(R.string.manage_devices_empty)) }
        } finally {
            // The snapshot is put back while holding backend.data's monitor, as other readers of
            // this data in these tests do.
            synchronized(backend.data) { backend.data.add("devices", devices) }
        }
    }
}
