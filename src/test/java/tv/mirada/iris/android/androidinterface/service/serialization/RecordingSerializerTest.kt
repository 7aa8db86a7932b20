/*
 * Saves a RecordingList holding a series parent and a manual recording, neither with a period,
 * through RecordingSerializer on top of a DataStorageService in a temporary folder. It then loads
 * the list back under the same key and checks each entry's type, name, channel, start, duration
 * and null period.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.service.DataStorageService

/** The saved recordings list: entries without a period save, and load back with their name, channel and start. */
class RecordingSerializerTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aSeriesParentAndAManualRecordingWithoutPeriodComeBackAsSaved() {
        val serializer = RecordingSerializer(DataStorageService(folder.root, "DataStorageService"))
        val series = LinkedRecordingParent("Harbour Lights", "Channel 2", null, null).apply { id = 4L }
        val manual = ManualScheduledRecording().apply {
            id = 5L
            channelId = "c3"
            // A fixed instant in milliseconds, so the comparison does not depend on the clock.
            startTime = Date(1_800_000_000_000)
            duration = 90 * 60
            manualTitle = "Match replay"
        }

        serializer.save(RecordingList(arrayListOf(series, manual)), "recordings")

        // Entries come back in the order they were saved; the !! fails the test if nothing was
        // stored under the key.
        val (loadedSeries, loadedManual) = serializer.load("recordings")!!.recordings
        assertEquals(listOf("Harbour Lights", "Channel 2", null), listOf(loadedSeries.name, (loadedSeries as LinkedRecordingParent).channelName, loadedSeries.getPeriod()))
        // This cast, written as a statement, smart-casts loadedManual for the next assertion.
        loadedManual as ManualScheduledRecording
        // The loaded title is compared with the saved manualTitle.
        assertEquals(listOf("Match replay", "c3", manual.startTime, 90 * 60, null),
            listOf(loadedManual.title, loadedManual.channelId, loadedManual.startTime, loadedManual.duration, loadedManual.getPeriod()))
    }
}
