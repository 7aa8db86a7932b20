/*
 * Checks how DeviceResponseParser.parseNowPlaying turns a DeviceRemoteCommandDto into a playback
 * status. The helper reply builds the same DTO each time and changes only its timeshift field. The
 * tests then read isTimeshifted, the timeshift state and availability, and the catch-up window.
 */
package tv.mirada.iris.android.androidinterface.comms.device

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.TimeshiftStatus

/** How a set-top box's now-playing reply becomes the playback status that the remote shows. */
class DeviceResponseParserTest {

    /**
     * Every connection setting is null, so these tests depend only on the reply passed to
     * parseNowPlaying.
     */
    private val parser = DeviceResponseParser(
        PlatformConnectionSettings(null, null, null, null, null, null, null, null, null)
    )

    /**
     * The start and end values are epoch milliseconds one hour apart: 4,600,000 minus 1,000,000 is
     * 3,600,000. The tests expect them back unchanged as Dates.
     */
    private fun reply(timeshift: String?) = DeviceRemoteCommandDto().apply {
        channelId = "c1"
        speed = 0.0
        volume = 40.0
        conPos = 25.0
        this.timeshift = timeshift
        start = 1_000_000L
        end = 4_600_000L
    }

    @Test
    fun aBoxThatLeftLivePlaysFromItsBufferWhichHoldsTheProgramme() {
        // For "TIMESHIFT" the end time, 4,600,000, is expected to appear twice, as the buffer date
        // tsb and as endTimeCatchUp.
        val status = parser.parseNowPlaying(reply("TIMESHIFT")).playbackStatus

        assertTrue(status.isTimeshifted)
        assertEquals(TimeshiftStatus.State.TIMESHIFT, status.timeshiftStatus.state)
        assertEquals(TimeshiftStatus.TimeShiftAvailability.AVAILABLE, status.timeshiftStatus.availability)
        assertEquals(Date(4_600_000L), status.timeshiftStatus.tsb)
        assertEquals(Date(1_000_000L), status.startTimeCatchUp)
        assertEquals(Date(4_600_000L), status.endTimeCatchUp)
    }

    @Test
    fun aLiveBoxCanStillLeaveLiveAndABoxThatDoesntSayHasNoTimeShift() {
        // "LIVE" still reports time shift as AVAILABLE; only isTimeshifted becomes false.
        val live = parser.parseNowPlaying(reply("LIVE")).playbackStatus
        assertFalse(live.isTimeshifted)
        assertEquals(TimeshiftStatus.State.LIVE, live.timeshiftStatus.state)
        assertEquals(TimeshiftStatus.TimeShiftAvailability.AVAILABLE, live.timeshiftStatus.availability)

        // With a null timeshift field the whole timeshiftStatus is null, while other fields such
        // as conPos, 25.0, are still copied.
        val silent = parser.parseNowPlaying(reply(null)).playbackStatus
        assertNull(silent.timeshiftStatus)
        assertEquals(25.0, silent.conPos, 0.0)
    }
}
