/*
 * Declares the contract for managing TV recordings: scheduling, protecting, cancelling, deleting,
 * linking recordings under a parent, and querying them. Most calls that change state return a
 * Result typed with RecordingsError whose success side is star-projected, so callers can branch on
 * failure but get no typed success value. A nested RecordingsDataSource declares lower-level calls
 * whose results carry a TvRecord or a RecordingList. A nested RecordingsChangedMessageSender takes
 * a String message, and the outer interface states no required order of calls.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.Date
import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDeviceRecordingsUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.recordings.RecordingsError
import tv.mirada.iris.android.androidinterface.comms.recordings.TvRecord
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording

interface RecordingRepository {

    /**
     * Takes the updater for local network device recordings, and nothing declared here says
     * whether it must be set before the other calls.
     */
    fun setLocalNetworkUpdater(updater: LocalNetworkDeviceRecordingsUpdater)

    /**
     * Schedules from an Event plus a capture device ID, while scheduleManualRecording takes a
     * ManualScheduledRecording and a device ID instead.
     */
    fun scheduleRecordingForEvent(event: Event, mediaCaptureDeviceId: String): Result<RecordingsError, *>

    fun scheduleManualRecording(recording: ManualScheduledRecording, deviceId: String): Result<RecordingsError, *>

    fun addScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, *>

    fun removeRecording(recordingEntity: RecordingEntity): Result<RecordingsError, *>

    /**
     * Unlike removeRecordings, which takes only the list, this call carries a protect flag
     * alongside the recordings.
     */
    fun deleteRecordingsAndFiles(recordings: ArrayList<RecordingEntity>, protect: Boolean): Result<RecordingsError, *>

    fun removeRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, *>

    fun cancelRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, *>

    fun cancelRecording(recording: Recording): Result<RecordingsError, *>

    fun deleteRecording(recording: Recording): Result<RecordingsError, *>

    fun setRecordingProtected(recording: Recording, protect: Boolean): Result<RecordingsError, *>

    fun cancelScheduledRecording(scheduledRecording: ScheduledRecording): Result<RecordingsError, *>

    /**
     * Returns a RecordingList directly rather than a Result, so no RecordingsError can reach the
     * caller through this signature.
     */
    fun getAllRecordings(): RecordingList

    fun getRecordingsById(id: String): List<Recording>

    /**
     * Both filters are nullable, so a caller may pass null for either the event ID or the device
     * ID.
     */
    fun queryRecordings(eventId: String?, deviceId: String?): List<RecordingEntity>

    /**
     * The nullable return gives callers a case where no parent matches the content ID, and the
     * device ID may also be null.
     */
    fun findLinkedRecordingParent(contentId: String, deviceId: String?): LinkedRecordingParent?

    fun filterRecordingList(recordings: List<RecordingEntity>): List<RecordingEntity>

    fun unlinkRecordingParent(parent: LinkedRecordingParent): Result<RecordingsError, *>

    fun unlinkRecordings(parent: LinkedRecordingParent, recordings: ArrayList<RecordingEntity>): Result<RecordingsError, *>

    fun renameLinkedRecordingParent(parent: LinkedRecordingParent, newName: String): Result<RecordingsError, *>

    fun linkRecordings(parent: LinkedRecordingParent, recordings: ArrayList<RecordingEntity>, protect: Boolean): Result<RecordingsError, *>

    /**
     * May return null, so callers must handle a recording with no linked parent.
     */
    fun getLinkedParentOf(recording: RecordingEntity): LinkedRecordingParent?

    fun updateRecordings(recordingList: ArrayList<LinkedRecordingParent>, linkedRecordings: ArrayList<RecordingEntity>, protect: Boolean): Result<RecordingsError, *>

    /**
     * Takes a single ScheduledRecording with a protect flag, the scheduled counterpart of the
     * list-based updateRecordings above.
     */
    fun updateScheduledRecording(scheduledRecording: ScheduledRecording, protect: Boolean): Result<RecordingsError, *>

    /**
     * Unlike removeListener, adding reports a Boolean, so callers can act on whether the
     * add took effect.
     */
    fun addListener(listener: ServiceListener): Boolean

    fun removeListener(listener: ServiceListener)


    companion object {
    }

    interface RecordingsDataSource : RetrofitService, UserSessionBasedService {
        /**
         * Along with getConflictParticipants, this is one of the two calls here whose success
         * value is a RecordingList rather than a TvRecord, and its Date may be null.
         */
        fun deleteRecordingsBefore(date: Date?) : Result<RecordingsError, RecordingList>

        fun createScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord>

        fun editScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord>

        fun cancelScheduledRecording(recording: ScheduledRecording): Result<RecordingsError, TvRecord>

        fun cancelRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>
        fun protectRecording(recording: Recording): Result<RecordingsError, TvRecord>
        fun deleteRecording(recording: Recording): Result<RecordingsError, TvRecord>

        fun deleteRecordingEntity(recording: RecordingEntity) : Result<RecordingsError, TvRecord>
        fun deleteRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>
        fun getConflictParticipants(recording: RecordingEntity): Result<RecordingsError, RecordingList>
        fun removeRecordings(recordings: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>

        fun deleteLinkedRecordingParent(recording: LinkedRecordingParent): Result<RecordingsError, TvRecord>
        fun linkRecordingsToParent(parentRecording: LinkedRecordingParent, childRecordings: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>
        fun deleteRecordingParent(parentRecording: LinkedRecordingParent): Result<RecordingsError, TvRecord>
        fun unlinkRecordings(parentRecording: LinkedRecordingParent, childRecordings: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>

        /**
         * Takes a list of parents and a list of entities, the same two list types that
         * updateRecordings in the outer interface takes, but without a protect flag.
         */
        fun modifyRecordings(recordingsToModify: ArrayList<LinkedRecordingParent>, newParameters: ArrayList<RecordingEntity>): Result<RecordingsError, TvRecord>
    }

    /**
     * Its one method returns nothing, so a caller cannot learn from the return value whether the
     * message was sent.
     */
    interface RecordingsChangedMessageSender {
        fun sendMessage(message: String)
    }

}
