/*
 * Drives RecordingsApiClient against a StandIn backend for two users. u1 can schedule and then
 * cancel a recording of event e-c1-7, while u2 is refused with a quota error. Each client is
 * pointed at the backend's base URL and logged in with the session that the backend holds for its
 * user.
 */
package tv.mirada.iris.android.androidinterface.service

import backend.StandIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsRetrofitService
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording
import tv.mirada.iris.android.androidinterface.model.User

/** Network recordings of guide events through the app's client against the stand-in. */
class RecordingsApiClientTest {

    @get:Rule
    val backend = StandIn()

    private fun client(userId: String) = RecordingsApiClient(backend.factory(RecordingsRetrofitService::class.java)).apply {
        setBaseUrl(backend.platform.connectionSettings.baseUrl)
        onUserLoggedIn(User(userId, backend.sessionOf(userId)))
    }

    /** A recording of the day's last film on channel c1, which never ends before midnight. */
    private fun lateFilm() = EventScheduledRecording().apply { event = Event(7, "e-c1-7", "c1", null, null, null).apply { id = "e-c1-7" } }

    @Test
    fun scheduledRecordingIsListedUntilCancelled() {
        val client = client("u1")
        val recording = lateFilm()

        val scheduled = client.createScheduledRecording(recording).data!!
        // The list returned by deleteRecordingsBefore(null) must contain the scheduled id exactly
        // once, titled Late Film on c1.
        val listed = client.deleteRecordingsBefore(null).data!!.recordings.single { it.id == scheduled.id }
        assertEquals(listOf(scheduled.id, "Late Film", "c1"), listOf(listed.id, listed.title, listed.channelId))

        // Cancelling needs the server's id and lastModified copied onto the recording.
        recording.id = scheduled.id
        recording.lastModified = scheduled.lastModified
        assertEquals(null, client.cancelScheduledRecording(recording).error)
        assertEquals(0, client.deleteRecordingsBefore(null).data!!.recordings.count { it.id == scheduled.id })
    }

    @Test
    fun recordingPastTheQuotaIsRefused() {
        val result = client("u2").createScheduledRecording(lateFilm())

        // u2 is refused with HTTP 403 and NPVR_NO_FREE_QUOTA.
        assertEquals(listOf(403, RecordingsError.NPVR_NO_FREE_QUOTA), listOf(result.httpCode, result.error))
    }
}
