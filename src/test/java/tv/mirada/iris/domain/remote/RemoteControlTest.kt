/*
 * Tests the remote control of the logged-in user's set-top box against a local backend server that
 * the whole class shares. Before each test the box's "paired" flag in the server data is reset,
 * the app logs in through AppDriver, and a listener is added to the shared
 * RemoteControlStatusManager singleton. The listener appends each now-playing report to a list,
 * and next() reads that list in order. Pairing calls stbIdChallengeWithPIN and polls its callback.
 * Each later command then yields one report, whose fields the tests compare. One test checks
 * buildCommand alone, with no server.
 */
package tv.mirada.iris.domain.remote

import backend.BackendServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidinterface.comms.NowPlayingCommandResponse
import tv.mirada.iris.android.androidinterface.model.RemoteCommand
import tv.mirada.iris.android.androidinterface.model.STB
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.screens.elements.AppDriver

/**
 * The remote control of ana's set-top box (the stand-in box behind the platform), after log-in:
 * pairing by the PIN the box shows, then commands that change what the box reports it plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RemoteControlTest {

    companion object {
        /**
         * Set once for the class, so changes to its data carry over between tests, which is why
         * logIn resets the box's pairing.
         */
        private lateinit var backend: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // AppDriver.startBackend also points the "platform.baseUrl" system property at this
            // server's URL.
            backend = AppDriver.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val app = AppDriver()
    /**
     * A singleton that outlives each test, so the listener added in logIn has to be removed in
     * stopApp.
     */
    private val remote = RemoteControlStatusManager.getInstance()
    /**
     * Entries are nullable because an unpaired box reports null, and that report is still counted
     * as one.
     */
    private val heard = ArrayList<NowPlayingCommandResponse?>()
    /**
     * Index of the next unread entry in heard, so each report is matched to the command that
     * caused it.
     */
    private var consumed = 0
    private val listener = object : RemoteControlStatusManager.Listener {
        override fun onNowPlaying(nowPlaying: NowPlayingCommandResponse?) {
            heard.add(nowPlaying)
        }
    }

    @Before
    fun logIn() {
        // Each test meets the box as it stands in data.json: not paired with this phone.
        backend.data.getAsJsonArray("devices").map { it.asJsonObject }.first { it.has("box") }
            .getAsJsonObject("box").addProperty("paired", false)
        // The set-top box is ana's (ben has none).
        app.logIn("ana", "ana123")
        // The listener is added only after the wait, so no report from before the test's own calls
        // gets counted.
        app.awaitTrue { AndroidIrisInterface.userService?.isLoggedIn() == true }
        remote.listeners.add(listener)
    }

    @After
    fun stopApp() {
        // Removed before the app stops, so a later test's reports never reach this instance's
        // list.
        remote.listeners.remove(listener)
        app.stop()
    }

    @Test
    fun theBoxTakesCommandsOnlyAfterPairingByItsPin() {
        remote.play()
        // The play sent while unpaired still produces a report (null), and it is consumed here so
        // later reports line up.
        val refused = next()
        assertNull("an unpaired box answers nothing", refused)

        assertFalse("a wrong PIN is refused", pair("0000"))
        assertTrue("the box's PIN pairs", pair("4321"))
        // The successful pairing itself produces a report, showing channel c1 at volume 50.
        val nowPlaying = next()!!
        assertEquals("c1", nowPlaying.channelId)
        assertEquals(50.0, nowPlaying.playbackStatus.volume!!, 0.001)
    }

    @Test
    fun commandsChangeWhatTheBoxPlaysNow() {
        assertTrue(pair("4321"))
        // Discards the pairing's report so the next read belongs to pause.
        next()

        remote.pause()
        assertEquals(0.0, next()!!.playbackStatus.speed, 0.001)
        remote.play()
        assertEquals(1.0, next()!!.playbackStatus.speed, 0.001)

        remote.setVolume(20.0)
        assertEquals(20.0, next()!!.playbackStatus.volume!!, 0.001)
        remote.toggleMute()
        // Muting reports volume 0, and the second toggle brings back the earlier 20, so the box
        // keeps the volume across a mute.
        assertEquals("muted", 0.0, next()!!.playbackStatus.volume!!, 0.001)
        remote.toggleMute()
        assertEquals(20.0, next()!!.playbackStatus.volume!!, 0.001)

        // 600 s into a programme of an hour: forward 360 s, back 60 s, then half way.
        remote.forward(360)
        // conPos is a percentage of the programme: (600 + 360) / 3600 × 100 ≈ 26.67, then after
        // the rewind 900 / 3600 × 100 = 25. seek takes the percentage directly.
        assertEquals(960 * 100.0 / 3600, next()!!.playbackStatus.conPos, 0.01)
        remote.rewind(60)
        assertEquals(900 * 100.0 / 3600, next()!!.playbackStatus.conPos, 0.01)
        remote.seek(50.0)
        assertEquals(50.0, next()!!.playbackStatus.conPos, 0.01)
    }

    @Test
    fun typedTextAndDeletesReachTheBoxInOrder() {
        assertTrue(pair("4321"))
        next()
        remote.sendText("new")
        remote.sendText("s")
        remote.sendDelete()
        remote.showTimer()
        // One report per command; waiting for all four makes sure the server has applied them
        // before its data is read. The text goes "new", then "news", and the delete leaves "new".
        repeat(4) { next() }
        val box = backend.data.getAsJsonArray("devices").map { it.asJsonObject }.first { it.has("box") }
            .getAsJsonObject("box")
        assertEquals("new", box.get("text").asString)
        assertTrue(box.get("timerShown").asBoolean)
    }

    @Test
    fun aCommandForTheBoxCarriesItsIdAddressAndValue() {
        val stb = STB()
        stb.id = "d1"
        stb.ipAddress = "10.0.0.11"
        stb.port = 8080
        val command = RemoteControlStatusManager.buildCommand(RemoteCommand(), stb, RemoteControlStatusManager.REWIND, "30")
        assertEquals("d1", command.deviceId)
        assertEquals("https://10.0.0.11:8080/", command.deviceAddress)
        assertEquals("rewind", command.command)
        assertEquals("30", command.value)
    }

    private fun pair(pin: String): Boolean {
        var result: Boolean? = null
        // result stays null until the callback runs; awaitTrue idles the main looper and polls,
        // for up to 40 s by default, and fails the test if nothing arrives.
        remote.stbIdChallengeWithPIN(pin) { result = it }
        app.awaitTrue { result != null }
        return result!!
    }

    /** The next now-playing report that the listeners hear, one per command or pairing. */
    private fun next(): NowPlayingCommandResponse? {
        // Fails through awaitTrue's assertion if no new report comes within its timeout.
        app.awaitTrue { heard.size > consumed }
        return heard[consumed++]
    }
}
