/*
 * Checks three helpers: the names RecordingNamingHelper gives parents, manual, event and plain
 * recordings; the order RecordingEntityComparator puts episodes in; and the arguments
 * RecordingErrorsHelper stores in its result dialogs. Every name is built from one start time
 * taken in the default time zone, so formatted times read 21:05 wherever the test runs. The dialog
 * tests compare bundle arguments instead of showing the dialogs. The schedule test replaces the
 * global device repository for its own run and puts the old one back at the end.
 */
package tv.mirada.iris.android.androidcomponents.utility

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.GregorianCalendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingPeriod
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DeviceServiceStub
import tv.mirada.iris.android.inspire.izzigo.R

/** The rules recordings are shown by: their names, their order and the messages of their results. */
@RunWith(RobolectricTestRunner::class)
class RecordingRulesTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Monday 5 January 2026, 21:05 in the device's time zone. */
    private val mondayEvening = GregorianCalendar(TimeZone.getDefault()).apply { set(2026, 0, 5, 21, 5, 0) }.time

    /**
     * Every parent shares the same title, channel and start, so only the period changes the name.
     */
    private fun parent(period: RecordingPeriod?) = LinkedRecordingParent("Harbour Lights", "Channel 2", null, null).apply {
        title = "Harbour Lights"
        this.period = period
        scheduledStart = mondayEvening
    }

    @Test
    fun aPeriodicParentIsNamedByItsPeriodAndTimeAnyOtherByItsTitle() {
        // Five names come from the mapped list and a sixth is appended, so the last two expected
        // entries are the null period and the fallback period.
        assertEquals(
            listOf("Daily at 21:05", "Every Mon 21:05", "Every Mon-Fri 21:05", "Every weekend 21:05", "Harbour Lights", "Harbour Lights"),
            listOf(RecordingPeriod.DAILY, RecordingPeriod.WEEKLY, RecordingPeriod.MONDAY_TO_FRIDAY, RecordingPeriod.WEEKEND, null)
                .map { RecordingNamingHelper.getRecordingName(context, parent(it)) } +
                RecordingNamingHelper.getRecordingName(context, parent(RecordingPeriod.values().first {
                    // Picks the first period that is none of the four named ones, to show that any
                    // other period falls back to the title just as null does.
                    it !in setOf(RecordingPeriod.DAILY, RecordingPeriod.WEEKLY, RecordingPeriod.MONDAY_TO_FRIDAY, RecordingPeriod.WEEKEND)
                }))
        )
    }

    @Test
    fun aManualRecordingIsNamedByItsCapitalisedStartAndAnEventRecordingWithoutContentByItsName() {
        // Only the start time is set, so the name is that start formatted as day, date and time
        // with a capital first letter.
        val manual = ManualScheduledRecording().apply { startTime = mondayEvening }
        val scheduled = EventScheduledRecording().apply { name = "My film" }

        // The last entry shows that a null context gives an empty name, even though the recording
        // has a name of its own.
        assertEquals(
            listOf("Mon 5 Jan 26 21:05", "My film", ""),
            listOf(
                RecordingNamingHelper.getRecordingName(context, manual),
                RecordingNamingHelper.getRecordingName(context, scheduled),
                RecordingNamingHelper.getRecordingName(null, scheduled)
            )
        )
    }

    @Test
    fun aSeriesRecordingWithoutItsDeliveryIsNamedByItsTitle() {
        // With no delivery to name it, the series recording's own title is used.
        val recorded = Recording().apply { seriesTitle = "Harbour Lights"; title = "Harbour Lights" }
        assertEquals("Harbour Lights", RecordingNamingHelper.getRecordingName(context, recorded))
    }

    private fun episode(subtitle: String?, name: String?) = Recording().apply {
        this.subtitle = subtitle
        this.name = name
        // noName gets none of these fields, neither a subtitle nor a name nor linkedParentId.
        linkedParentId = 1
    }

    @Test
    fun episodesSortByTheirNumbersThenByNameWithMissingOnesLast() {
        val episode10 = episode("Episode 10", "b")
        val episode2 = episode("Episode 2", "z")
        val episode2a = episode("Episode 2", "a")
        val noSubtitle = episode(null, "a")
        val noName = Recording()
        // The input puts null and the emptiest recording first, so the expected order can only
        // come from the comparator.
        val sorted = listOf<RecordingEntity?>(null, noName, episode10, noSubtitle, episode2, episode2a)
            .sortedWith(RecordingEntityComparator())

        // "Episode 2" sorts before "Episode 10", so episode numbers are compared as numbers; plain
        // text order would put "10" first. Equal numbers fall back to the name (a before z). An
        // entry with no subtitle comes after the numbered ones, then the empty recording, and null
        // comes last.
        assertEquals(listOf<RecordingEntity?>(episode2a, episode2, episode10, noSubtitle, noName, null), sorted)
    }

    private fun fragment(): Fragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so it is attached before the dialog
        // helper is given it.
        return Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
    }

    /**
     * The defaults -1 and null mark a missing key, so a missing title or code shows up in the
     * comparison instead of passing as 0.
     */
    private fun Bundle.shown() = listOf(getInt("title-res", -1), getString("error-msg"), getInt("error-code-res", -1))

    @Test
    fun aScheduleResultGetsThePastTheShorterDurationTheFailureOrTheSuccessMessage() {
        // The messages name the active PVR only when there are several: a device service with none.
        val devices = AndroidIrisInterface.deviceRepository
        // The stub offers no PVR, so the messages below are compared without a PVR name.
        AndroidIrisInterface.deviceRepository = DeviceServiceStub()
        val fragment = fragment()
        val past = Result<RecordingsError, Any>(400, 1, RecordingsError.INTERVAL_PAST_SCHEDULE_NOT_PERIODICAL)
        val shorter = Result<RecordingsError, Any>(400, 0, RecordingsError.BAD_REQUEST)
        val failed = Result<RecordingsError, Any>(500, 0, RecordingsError.INTERNAL_SERVER_ERROR)
        val done = Result<RecordingsError, Any>(null, null)

        // Every error gives a message and a code but no title; the success gives a title and a
        // message but no code.
        assertEquals(
            listOf(
                listOf(-1, context.getString(R.string.iris_error_pvr_schedule_recording_past), R.string.iris_error_pvr_schedule_recording_past_code),
                listOf(-1, context.getString(R.string.iris_warning_pvr_ongoing_lower_duration), R.string.iris_warning_pvr_ongoing_lower_duration_code),
                listOf(-1, context.getString(R.string.iris_error_pvr_schedule_recording), R.string.iris_error_pvr_schedule_recording_code),
                listOf(R.string.recordings_create_dialog_title, context.getString(R.string.recordings_create_dialog_success), -1)
            ),
            listOf(past, shorter, failed, done).map { RecordingErrorsHelper.createScheduleRecordingErrorDialog(fragment, it).requireArguments().shown() }
        )
        // Restores the global repository so later tests see the original one.
        AndroidIrisInterface.deviceRepository = devices
    }

    @Test
    fun aProtectionChangedOnAnotherDeviceGetsTheConcurrentModificationWarning() {
        // The 409 status together with RECORDING_UPDATED_FROM_ANOTHER_DEVICE is the case meant to
        // map to the concurrent-modification warning.
        val concurrent = Result<RecordingsError, Any>(409, 3, RecordingsError.RECORDING_UPDATED_FROM_ANOTHER_DEVICE)
        val failed = Result<RecordingsError, Any>(500, 0, RecordingsError.INTERNAL_SERVER_ERROR)
        val done = Result<RecordingsError, Any>(null, null)

        assertEquals(
            listOf(
                listOf(-1, R.string.iris_warning_concurrent_modification, R.string.iris_warning_concurrent_modification_code),
                listOf(-1, R.string.iris_error_pvr_protect_recording, R.string.iris_error_pvr_protect_recording_code),
                listOf(R.string.recordings_protection_dialog_title, R.string.recordings_protection_dialog_success, -1)
            ),
            listOf(concurrent, failed, done).map {
                // Unlike the schedule dialog, this one is built without a fragment.
                val args = RecordingErrorsHelper.createProtectRecordingDialog(it).requireArguments()
                // This dialog stores its message as a resource id under error-msg-res, while the
                // schedule dialog stores a resolved string under error-msg, so ints are compared
                // here.
                listOf(args.getInt("title-res", -1), args.getInt("error-msg-res", -1), args.getInt("error-code-res", -1))
            }
        )
    }
}
