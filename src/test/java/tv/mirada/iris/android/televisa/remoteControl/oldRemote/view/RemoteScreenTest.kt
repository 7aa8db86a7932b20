/*
 * Tests the remote-control screen against a backend whose devices list holds one entry with a
 * "box" object, and that object records what the app commands. Before each test the box is reset
 * to unpaired, normal speed, position 600 on channel c1 and not timeshifted, so the command checks
 * can compare against fixed starting values. openRemote logs in, waits for the device list, opens
 * the remote and waits for the PIN prompt. pairedRemote goes on to enter the accepted PIN and
 * waits for the content screen, and each command test starts from there. Each command is checked
 * by polling the box's fields in the backend data and then the views it changes.
 */
package tv.mirada.iris.android.televisa.remoteControl.oldRemote.view

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.google.gson.JsonObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.utility.PopupDialogFragment
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * The remote control of ana's set-top box (the stand-in box behind the platform), from the
 * toolbar's remote button after log-in: pairing by the PIN the box shows, then trick-play, volume
 * and channel commands, each seen in what the box reports and the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RemoteScreenTest {

    companion object {
        /**
         * Shared by all tests; the box state it holds is reset in resetBox before each one.
         */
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

    /**
     * Finds the box again on each call, as the first device with a "box" member; first throws
     * NoSuchElementException when no device has one.
     */
    private fun box(): JsonObject = backend.data.getAsJsonArray("devices").map { it.asJsonObject }
        .first { it.has("box") }.getAsJsonObject("box")

    @Before
    fun resetBox() {
        // Each test meets the box as it stands in data.json: not paired with this phone.
        box().addProperty("paired", false)
        // Speed 1.0 is normal play; the trick-play test waits for 0.0 after play/pause.
        box().addProperty("speed", 1.0)
        // 600 is the base that the forward and rewind expectations add to and subtract from.
        box().addProperty("position", 600)
        box().addProperty("channelId", "c1")
        box().addProperty("timeshifted", false)
    }

    @After
    fun stopApp() = app.stop()

    /**
     * Null until the remote is opened, and it stays null when the account gets the error instead.
     */
    private fun remote(): RemoteFragment? =
        app.activity.supportFragmentManager.fragments.firstOrNull { it is RemoteFragment } as RemoteFragment?

    private fun pinDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** Logs ana in and opens the remote from the toolbar; the box asks for its PIN. */
    private fun openRemote(): RemoteFragment {
        app.logIn("ana", "ana123")
        app.awaitTrue { app.texts().containsAll(listOf("Ana", "Kids")) }
        app.click("Ana")
        app.awaitTrue { app.texts().contains("On now") }
        // the account's devices load after log-in; the remote button looks for a box among them
        app.awaitTrue { (AndroidIrisInterface.deviceRepository as DeviceRepository).getDevices()?.devices?.isNotEmpty() == true }
        // Clicked only after the device list has arrived, so the button can find a box among the
        // devices.
        app.activity.findViewById<View>(R.id.remoteControlButton).performClick()
        app.awaitTrue { remote()?.view != null }
        // The PIN prompt is Robolectric's latest dialog; finding stbPinField in it confirms that
        // it is the prompt.
        app.awaitTrue { pinDialog()?.findViewById<EditText>(R.id.stbPinField) != null }
        return remote()!!
    }

    private fun enterPin(pin: String) {
        // Requires the prompt to be showing, or the !! throws.
        val dialog = pinDialog()!!
        dialog.findViewById<EditText>(R.id.stbPinField)!!.setText(pin)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun pairedRemote(): RemoteFragment {
        val remote = openRemote()
        // 4321 is the PIN the box accepts, while 0000 is refused in the wrong-PIN test.
        enterPin("4321")
        app.awaitTrue { remote.requireView().findViewById<View>(R.id.remoteContentScreen).isShown }
        return remote
    }

    private fun channelTitle(remote: RemoteFragment) =
        remote.requireView().findViewById<TextView>(R.id.remoteChannelTitle).text.toString()

    @Test
    fun theToolbarsRemoteButtonOpensTheRemoteWhichAsksForTheBoxsPin() {
        openRemote()
        // The prompt's texts include the stb_pin_message string resource.
        assertTrue(app.texts(pinDialog()!!.window!!.decorView).contains(app.activity.getString(R.string.stb_pin_message)))
    }

    @Test
    fun anAccountWithoutABoxGetsTheErrorInsteadOfTheRemote() {
        // This account logs in without picking a profile and has no box, so the remote button adds
        // a PopupDialogFragment and no RemoteFragment appears.
        app.logIn("ben", "ben123")
        app.awaitTrue { app.texts().contains("On now") }
        app.activity.findViewById<View>(R.id.remoteControlButton).performClick()
        app.awaitTrue { app.activity.supportFragmentManager.fragments.any { it is PopupDialogFragment } }
        assertEquals(null, remote())
    }

    @Test
    fun aWrongPinShowsTheErrorAndTheBoxsPinShowsWhatItPlays() {
        val remote = openRemote()
        enterPin("0000")
        app.awaitTrue {
            // After a wrong PIN the prompt stays open with stb_pin_incorrect, and a second entry
            // in the same dialog can still pair.
            pinDialog()?.let { app.texts(it.window!!.decorView).contains(app.activity.getString(R.string.stb_pin_incorrect)) } == true
        }
        enterPin("4321")
        app.awaitTrue { remote.requireView().findViewById<View>(R.id.remoteContentScreen).isShown }
        // The title ends with the name the channel service gives c1, the box's channel after
        // resetBox.
        assertTrue(channelTitle(remote), channelTitle(remote).endsWith(AndroidIrisInterface.channelService!!.getChannelsByIds(listOf("c1")).first().name))
    }

    @Test
    fun trickPlayButtonsPauseAndMoveWhatTheBoxPlays() {
        val remote = pairedRemote()
        val playPause = remote.requireView().findViewById<View>(R.id.remoteTrickplayPlayPause)
        playPause.performClick()
        // Play/pause at the reset speed of 1.0 makes the box report 0.0.
        app.awaitTrue { box().get("speed").asDouble == 0.0 }
        // the box now reports a pause: the button offers play, and the box plays from its buffer,
        // which it can move in
        app.awaitTrue { shadowOf((playPause as android.widget.ImageView).drawable).createdFromResId == R.drawable.play }
        // Forward is shown only once the box reports the pause.
        app.awaitTrue { remote.requireView().findViewById<View>(R.id.remoteTrickplayForward).isShown }

        remote.requireView().findViewById<View>(R.id.remoteTrickplayForward).performClick()
        // Forward moves the position by the remote_control_forward_time integer resource from the
        // reset 600.
        app.awaitTrue { box().get("position").asInt == 600 + app.activity.resources.getInteger(R.integer.remote_control_forward_time) }
        remote.requireView().findViewById<View>(R.id.remoteTrickplayRewind).performClick()
        // Rewind then takes remote_control_rewind_time off the forwarded position, so the expected
        // value is 600 plus forward minus rewind.
        app.awaitTrue {
            box().get("position").asInt == 600 + app.activity.resources.getInteger(R.integer.remote_control_forward_time) -
                app.activity.resources.getInteger(R.integer.remote_control_rewind_time)
        }
    }

    @Test
    fun theVolumeSliderSetsTheBoxsVolume() {
        val remote = pairedRemote()
        val slider = remote.requireView().findViewById<SeekBar>(R.id.newRemoteVolume)
        // Waits until the slider is enabled and shows 50, its starting value in this test.
        app.awaitTrue { slider.isEnabled && slider.progress == 50 }
        slider.progress = 20
        // Setting progress in code is not a touch, so the test calls the listener's
        // onStopTrackingTouch itself, and only after that is the box's volume expected to read
        // 20.0.
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        app.awaitTrue { box().get("volume").asDouble == 20.0 }
    }

    @Test
    fun aChannelFoundByNameTunesTheBoxAndTheScreenFollows() {
        val remote = pairedRemote()
        val field = remote.requireView().findViewById<android.widget.AutoCompleteTextView>(R.id.remoteSearchChannel)
        val adapter = field.adapter as ChannelSearchAdapter
        // a click on the focused field lists the user's channels; typing narrows them
        field.requestFocus()
        field.performClick()
        // A click on the focused field opens the popup with every channel of the current list
        // before any typing.
        app.awaitTrue { field.isPopupShowing && adapter.count == AndroidIrisInterface.channelService!!.getCurrentChannelList()!!.channels!!.size }
        field.setText("sport")
        // Typing "sport" narrows the list so that c3 is the first match.
        app.awaitTrue { adapter.count > 0 && adapter.getItem(0)?.channel?.id == "c3" }

        // Calls the item-click listener for position 0 directly, as a tap on the first suggestion
        // would.
        field.onItemClickListener.onItemClick(null, field, 0, 0L)

        app.awaitTrue { box().get("channelId").asString == "c3" }
        val name = AndroidIrisInterface.channelService!!.getChannelsByIds(listOf("c3")).first().name
        // The screen's channel title follows the box's new channel and ends with c3's name.
        app.awaitTrue { channelTitle(remote).endsWith(name) }
    }
}
