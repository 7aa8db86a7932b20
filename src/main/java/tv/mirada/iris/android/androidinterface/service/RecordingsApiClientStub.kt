/*
 * Provides a recordings data source that sends nothing. Each data request returns a Result whose
 * error is UNSUPPORTED_OPERATION and whose value is null. The login, session, profile and base-URL
 * callbacks do nothing. Because setBaseUrl is empty, the stub keeps answering this way whatever
 * URL it is given.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.comms.recordings.TvRecord
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import java.util.ArrayList
import java.util.Date

/**
 * Holds no state, so every call gives the same answer regardless of its arguments or of earlier
 * callbacks.
 */
class RecordingsApiClientStub : RecordingRepository.RecordingsDataSource {
    override fun getConflictParticipants(recordingEntity: RecordingEntity): Result<RecordingsError, RecordingList> = errorResult()

    override fun editScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord> = errorResult()

    override fun removeRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun createScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord> = errorResult()

    /**
     * Ignored, like the other lifecycle callbacks below, because no headers are kept here.
     */
    override fun onUserSessionRemoved() {}

    override fun linkRecordingsToParent(entity: LinkedRecordingParent, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun unlinkRecordings(parent: LinkedRecordingParent, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun deleteRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun deleteLinkedRecordingParent(parent: LinkedRecordingParent): Result<RecordingsError, TvRecord> = errorResult()

    override fun deleteRecordingEntity(entity: RecordingEntity): Result<RecordingsError, TvRecord> = errorResult()

    override fun modifyRecordings(parents: ArrayList<LinkedRecordingParent>, deletedEntities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun cancelScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, TvRecord> = errorResult()

    override fun cancelRecordings(entities: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord> = errorResult()

    override fun deleteRecording(recording: Recording): Result<RecordingsError, TvRecord> = errorResult()

    override fun protectRecording(recording: Recording): Result<RecordingsError, TvRecord> = errorResult()

    override fun deleteRecordingParent(entity: LinkedRecordingParent): Result<RecordingsError, TvRecord> = errorResult()

    /**
     * Returns UNSUPPORTED_OPERATION for a null date as well; the date is never read.
     */
    override fun deleteRecordingsBefore(date: Date?): Result<RecordingsError, RecordingList> = errorResult()

    override fun onProfileChanged(profile: Profile?) {}
    override fun setBaseUrl(baseUrl: String) {}
    override fun onUserLoggedIn(user: User) {}

    /**
     * Uses the two-argument Result constructor, so, unlike RecordingsApiClient's error results, it
     * passes no HTTP status, body error code or throwable.
     */
    private fun <T> errorResult(): Result<RecordingsError, T> = Result(RecordingsError.UNSUPPORTED_OPERATION, null)
}
