/*
 * Checks IconRecordingTable.getIcon for each kind of recording on every Screen value, comparing
 * whole lists so that one row holds one entity's icons in Screen's declared order. Each test
 * builds its entities by setting only a few fields, then compares every row at once. Robolectric
 * runs it so that the drawable ids from R resolve.
 */
package tv.mirada.iris.uiframework.domain.recordings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.domain.recordings.IconRecordingTable.Screen

/** The status icon a recording shows on the global, scheduled and recordings screens. */
@RunWith(RobolectricTestRunner::class)
class IconRecordingTableTest {

    /**
     * One entry per Screen value in declaration order; null where that screen shows no icon.
     */
    private fun icons(entity: RecordingEntity) = Screen.values().map { IconRecordingTable.getIcon(entity, it) }

    /**
     * Every recorded case shares these fields; only viewed varies, and some tests then set
     * isProtected.
     */
    private fun recorded(viewed: Boolean) = Recording().apply {
        status = 2
        active = true
        recDuration = 3600
        this.viewed = viewed
    }

    @Test
    fun aNewRecordingIsMarkedOnlyOnTheRecordingsScreenAndAProtectedOneEverywhere() {
        val newOne = recorded(viewed = false)
        val protectedOne = recorded(viewed = true).apply { isProtected = true }
        // New comes before protected, so a new protected recording is shown as new.
        val newProtected = recorded(viewed = false).apply { isProtected = true }
        val seen = recorded(viewed = true)

        // The rows follow the entities listed below: new, protected, new and protected, seen.
        assertEquals(
            listOf(
                listOf(null, null, R.drawable.recording_status_new_icon),
                listOf(R.drawable.recording_status_protected_icon, R.drawable.recording_status_protected_icon, R.drawable.recording_status_protected_icon),
                listOf(null, null, R.drawable.recording_status_new_icon),
                listOf(null, null, null)
            ),
            listOf(newOne, protectedOne, newProtected, seen).map { icons(it) }
        )
    }

    @Test
    fun scheduledAndOngoingRecordingsTakeTheSingleOrDoubleIconBySeriesParent() {
        // A single scheduled recording is expected to get the single future icon.
        val scheduled = EventScheduledRecording().apply { active = true }
        // A series parent is expected to get the double future icon.
        val series = LinkedRecordingParent().apply { active = true }
        // Status 1 with active set is expected to give the ongoing icon.
        val ongoing = Recording().apply { status = 1; active = true }

        // List(3) expects the same icon on all three screens.
        assertEquals(
            listOf(
                List(3) { R.drawable.recording_status_future_icon },
                List(3) { R.drawable.recording_status_double_future_icon },
                List(3) { R.drawable.recording_status_ongoing_icon }
            ),
            listOf(scheduled, series, ongoing).map { icons(it) }
        )
    }

    @Test
    fun conflictsShowOutsideTheRecordingsScreenAndErrorsOnlyOnIt() {
        // A conflict count of one is enough to show the conflict icon.
        val conflicting = EventScheduledRecording().apply { active = true; conflictCount = 1 }
        val failed = Recording().apply { status = 3 }
        val incomplete = Recording().apply { status = 4 }

        // The conflict icon is absent from the third screen, and the error icon appears only
        // there.
        assertEquals(
            listOf(
                listOf(R.drawable.recording_status_conflict_icon, R.drawable.recording_status_conflict_icon, null),
                listOf(null, null, R.drawable.recording_status_error_icon),
                listOf(null, null, R.drawable.recording_status_error_icon)
            ),
            listOf(conflicting, failed, incomplete).map { icons(it) }
        )
    }
}
