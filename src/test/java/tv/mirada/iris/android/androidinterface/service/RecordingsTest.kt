/*
 * Drives the app's network recordings end to end against a test backend that is started once for
 * the whole class, while each test gets its own AppDriver that is stopped afterwards. Before every
 * test the backend's "recordings" data is reset from the stubs file, so changes made by earlier
 * tests do not carry over. Each test logs in as ben, optionally raising his quota first, then
 * calls the recording service directly. Because every change only schedules a refresh, each test
 * then polls the cached list through awaitList until the expected entries appear or disappear.
 */
package tv.mirada.iris.android.androidinterface.service

import backend.BackendServer
import com.google.gson.JsonParser
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.mirada.iris.android.androidcomponents.utility.RecordingErrorsHelper
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.application.InspireApplication
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.screens.elements.AppDriver

/**
 * Network recordings from the start: ben logs in, then records, lists, cancels and deletes through
 * the app's recording service against the stand-in, which keeps them and their quota.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = InspireApplication::class)
class RecordingsTest {

    /**
     * One backend serves every test in the class; the reset in storedRecordings is what keeps the
     * tests independent of each other.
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
     * JUnit builds a new instance for each test, so each test gets a fresh driver.
     */
    private val app = AppDriver()

    /** Every test starts from the stand-in's stored recordings: ben holds one of his quota of one. */
    @Before
    fun storedRecordings() {
        // The file is read again for each test and replaces the "recordings" member of
        // backend.data, discarding recordings and quota changes left by the previous test.
        val stored = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
        backend.data.add("recordings", stored.getAsJsonObject("recordings"))
    }

    @After
    fun stopApp() = app.stop()

    /**
     * This is read at each use rather than stored, so it returns whatever service
     * AndroidIrisInterface holds for the running app.
     */
    private val recordings: RecordingService
        get() = AndroidIrisInterface.recordingService as RecordingService

    private fun logIn(quota: Int? = null) {
        // The quota is written under "u2" before log-in, so it is already in place for every
        // request that follows. A null quota leaves the stored value, which is one slot that is
        // already taken.
        quota?.let { backend.data.getAsJsonObject("recordings").getAsJsonObject("quota").addProperty("u2", it) }
        app.logIn("ben", "ben123")
        // Log-in counts as finished once the home screen shows "On now".
        app.awaitTrue { app.texts().contains("On now") }
    }

    /** The guide's event of today on the channel, as the guide reads it. */
    private fun guideEvent(channelId: String, pick: (List<EPGEventsGrid.GridEvent>) -> EPGEventsGrid.GridEvent): Event {
        // This asks for today's grid; the !! makes the test fail outright if the event service was
        // never set up.
        val grid = AndroidIrisInterface.eventService!!.getEvents(channelId, Calendar.getInstance()).data as EPGEventsGrid
        val event = pick(grid.events)
        // The id is set to the eventId so that eventIdOf and queryRecordings can match the
        // recording back to lateFilm.id.
        return Event(event.ordinal, event.eventId, event.channelId, event.start, event.end, event.content).apply { id = event.eventId }
    }

    /**
     * When no active PVR is known, "hw-ben" is used instead.
     */
    private fun pvrId(): String = (AndroidIrisInterface.deviceRepository as DeviceRepository).getActivePvr()?.id ?: "hw-ben"

    /**
     * Event-scheduled entries and finished recordings carry the event id in different places; any
     * other entity gives null and therefore never matches.
     */
    private fun eventIdOf(entity: RecordingEntity): String? =
        (entity as? EventScheduledRecording)?.event?.id ?: (entity as? Recording)?.eventId

    /**
     * A missing list is treated as empty, so the awaitList predicates can run before any list has
     * been cached.
     */
    private fun listed(): List<RecordingEntity> = recordings.getAllRecordings().recordings.orEmpty()

    /** Waits for the refresh that each change schedules to bring the list to [done]. */
    private fun awaitList(done: (List<RecordingEntity>) -> Boolean) = app.awaitTrue { done(listed()) }

    @Test
    fun anEventOfTheGuideIsRecordedAndListed() {
        // A quota of five leaves room beyond ben's stored recording.
        logIn(quota = 5)
        val lateFilm = guideEvent("c1") { it.last() }

        val result = recordings.scheduleRecordingForEvent(lateFilm, pvrId())

        assertEquals(null, result.error)
        // A null error only means the request was accepted; the entry appears once the scheduled
        // refresh lands.
        awaitList { list -> list.any { eventIdOf(it) == lateFilm.id } }
        // single() fails if the event was listed twice.
        val listedFilm = recordings.queryRecordings(lateFilm.id, null).single()
        assertEquals("Late Film", listedFilm.title)
        // The home pages' cells take the scheduled recording's icon from the same list.
        assertEquals(R.drawable.recording_status_future_icon, UseCaseAssembler.getElementsRecordingIconUseCase().getRecordingIcon(listedFilm))
    }

    @Test
    fun aWholeSeriesIsRecordedUnderOneParent() {
        // No quota is given, so the quota stays full; the test shows that a linked parent is
        // accepted anyway.
        logIn()
        val series = LinkedRecordingParent("Harbour Lights", "Channel 2", null, null).apply {
            contentId = "ser1"
            deviceId = pvrId()
            active = true
        }

        // A linked parent takes no space, so it is kept although ben's quota is full.
        assertEquals(null, recordings.linkRecordings(series, arrayListOf(), false).error)

        awaitList { list -> list.any { it is LinkedRecordingParent } }
        assertEquals("Harbour Lights", recordings.findLinkedRecordingParent("ser1", null)!!.name)

        // Renamed, the parent is listed under its new name.
        val listed = recordings.findLinkedRecordingParent("ser1", null)!!
        // The parent is looked up again after the list refresh and renamed; the wait on the next
        // line passes only once the list carries the new name.
        assertEquals(null, recordings.renameLinkedRecordingParent(listed, "Harbour Lights, all seasons").error)
        awaitList { list -> list.any { it is LinkedRecordingParent && it.name == "Harbour Lights, all seasons" } }
    }

    @Test
    fun aManualRecordingTakesItsChannelDateAndDuration() {
        logIn(quota = 5)
        // The start is one day ahead so the manual recording lies in the future.
        val start = Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))
        val manual = ManualScheduledRecording().apply {
            channelId = "c3"
            startTime = start
            // The duration is in seconds: 90 × 60 = 5400.
            duration = 90 * 60
            manualTitle = "Match replay"
        }

        assertEquals(null, recordings.scheduleManualRecording(manual, pvrId()).error)

        awaitList { list -> list.any { it is ManualScheduledRecording } }
        val listedManual = listed().single { it is ManualScheduledRecording } as ManualScheduledRecording
        // Start times are compared in whole seconds, so 1_800_000_000_123 ms and 1_800_000_000_999
        // ms both count as 1_800_000_000.
        assertEquals(listOf("c3", start.time / 1000, 90 * 60), listOf(listedManual.channelId, listedManual.startTime.time / 1000, listedManual.duration))
    }

    @Test
    fun aScheduledRecordingIsCancelled() {
        logIn(quota = 5)
        val lateFilm = guideEvent("c1") { it.last() }
        recordings.scheduleRecordingForEvent(lateFilm, pvrId())
        awaitList { list -> list.any { eventIdOf(it) == lateFilm.id } }
        // The cast fails if the entry for the event is not an EventScheduledRecording.
        val scheduled = listed().single { eventIdOf(it) == lateFilm.id } as EventScheduledRecording

        assertEquals(null, recordings.cancelScheduledRecording(scheduled).error)

        // isNotEmpty keeps the wait from passing on an empty list read before the refresh; ben's
        // stored recording is still expected to be listed.
        awaitList { list -> list.none { eventIdOf(it) == lateFilm.id } && list.isNotEmpty() }
    }

    @Test
    fun aRecordingPastTheQuotaShowsTheNotEnoughSpaceMessage() {
        // No quota is given, so ben's one slot is already used and scheduling must be refused.
        logIn()

        val result = recordings.scheduleRecordingForEvent(guideEvent("c1") { it.last() }, pvrId())

        assertEquals(RecordingsError.NPVR_NO_FREE_QUOTA, result.error)
        // The dialog is built against whichever fragment is currently resumed.
        val home = app.activity.supportFragmentManager.fragments.first { it.isResumed }
        val dialog = RecordingErrorsHelper.createScheduleRecordingErrorDialog(home, result)
        // The title is read as a resource id and the message as the resolved string of the
        // impulse-inactive variant.
        assertEquals(
            listOf(R.string.recordings_not_enough_space_dialog_title, app.activity.getString(R.string.recordings_not_enough_space_impulse_inactive_dialog_message)),
            listOf(dialog.requireArguments().getInt("title-res"), dialog.requireArguments().getString("error-msg"))
        )
    }

    @Test
    fun oneRecordingAndThenSeveralAtOnceAreDeleted() {
        logIn(quota = 5)
        // the last events of two channels' days, which have not ended whatever the time of day
        listOf("c1", "c2").forEach { channel ->
            assertEquals(null, recordings.scheduleRecordingForEvent(guideEvent(channel) { it.last() }, pvrId()).error)
        }
        // Three entries are expected: ben's stored recording plus the two just scheduled.
        awaitList { it.size == 3 }
        // The entry with id 1 is deleted first, on its own.
        val stored = listed().single { it.id == 1L }

        assertEquals(null, recordings.deleteRecordingsAndFiles(arrayListOf(stored), false).error)
        awaitList { list -> list.size == 2 && list.none { it.id == 1L } }

        // The bulk action sends both in one request.
        assertEquals(null, recordings.deleteRecordingsAndFiles(ArrayList(listed()), false).error)
        awaitList { it.isEmpty() }
    }
}
