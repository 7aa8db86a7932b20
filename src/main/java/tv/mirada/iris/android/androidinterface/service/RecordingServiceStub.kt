/*
 * Provides a RecordingRepository that does no recording work. Every scheduling, cancelling,
 * deleting, linking or updating call returns a Result built from
 * RecordingsError.UNSUPPORTED_OPERATION and null. Every query returns an empty list, null, or a
 * newly constructed RecordingList. No state is held between calls, so they may come in any order
 * and repeat with the same outcome, and a caller learns of a refused operation only by checking
 * the error inside the Result.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDeviceRecordingsUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording

/**
 * Passes TAG and 0 to the Service constructor. The repository methods below ignore their
 * arguments, so any input, including null device IDs, gives the same outcome.
 */
class RecordingServiceStub : Service(TAG, 0), RecordingRepository {

    /**
     * Scheduling, cancelling and updating all refuse in the same way, whatever ScheduledRecording
     * is passed.
     */
    override fun addScheduledRecording(scheduledRecording: ScheduledRecording) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun cancelScheduledRecording(scheduledRecording: ScheduledRecording) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun updateScheduledRecording(scheduledRecording: ScheduledRecording, protect: Boolean) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun scheduleRecordingForEvent(event: Event, deviceId: String) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    /**
     * Builds a new RecordingList with no arguments on each call instead of returning null.
     */
    override fun getAllRecordings() = RecordingList()

    override fun removeRecording(recordingEntity: RecordingEntity) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun deleteRecording(recording: Recording) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun removeRecordings(recordings: ArrayList<RecordingEntity>) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun cancelRecording(recording: Recording) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun cancelRecordings(recordings: ArrayList<RecordingEntity>) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun deleteRecordingsAndFiles(recordings: ArrayList<RecordingEntity>, protect: Boolean) =
        Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun updateRecordings(recordingList: ArrayList<LinkedRecordingParent>, linkedRecordings: ArrayList<RecordingEntity>, protect: Boolean) =
        Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun setRecordingProtected(recording: Recording, isProtected: Boolean) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    /**
     * Discards its input, so even a non-empty list filters down to an empty result.
     */
    override fun filterRecordingList(input: List<RecordingEntity>) = listOf<Recording>()

    override fun queryRecordings(eventId: String?, deviceId: String?) = listOf<RecordingEntity>()

    /**
     * Unlike its neighbours this is not an override, and it returns an empty list for any
     * startTime.
     */
    fun getRecordingsByTime(startTime: Long) = listOf<RecordingList>()

    override fun getRecordingsById(contentId: String) = listOf<Recording>()

    /**
     * Returns null for every contentId and deviceId, so callers must handle the case where no
     * parent is found.
     */
    override fun findLinkedRecordingParent(contentId: String, deviceId: String?): LinkedRecordingParent? = null

    /**
     * Also not an override; it creates nothing and returns null whatever flags are passed.
     */
    fun createLinkedRecordingParent(
        deviceId: String?,
        arkRecordingId: String?,
        setOutdatedTrue: Boolean
    ): LinkedRecordingParent? = null

    override fun getLinkedParentOf(entity: RecordingEntity): LinkedRecordingParent? = null

    /**
     * Linking, unlinking and renaming leave the parent and recordings untouched and report
     * UNSUPPORTED_OPERATION.
     */
    override fun linkRecordings(
        parent: LinkedRecordingParent,
        recordings: ArrayList<RecordingEntity>,
        protect: Boolean
    ): Result<RecordingsError, Any?> = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun unlinkRecordings(parent: LinkedRecordingParent, recordings: ArrayList<RecordingEntity>) =
        Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun renameLinkedRecordingParent(
        linkedRecordingParent: LinkedRecordingParent,
        newName: String
    ): Result<RecordingsError, Any?> = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    override fun unlinkRecordingParent(parent: LinkedRecordingParent) = Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    fun findLinkedRecordings(deviceId: String?, arkId: String?) = listOf<RecordingEntity>()

    override fun scheduleManualRecording(recording: ManualScheduledRecording, deviceID: String) =
        Result(RecordingsError.UNSUPPORTED_OPERATION, null)

    /**
     * The empty body neither stores nor calls the updater.
     */
    override fun setLocalNetworkUpdater(updater: LocalNetworkDeviceRecordingsUpdater) {
    }

    private companion object {
        /**
         * This name goes to the Service superclass constructor, and the private companion keeps it
         * from other classes.
         */
        const val TAG = "RecordingService"
    }
}
