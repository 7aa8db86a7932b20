package tv.mirada.iris.android.androidinterface.service

import java.util.Date
import tv.mirada.iris.android.androidcomponents.localnetwork.LocalNetworkDeviceRecordingsUpdater
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.ManualScheduledRecording
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.RecordingEntity
import tv.mirada.iris.android.androidinterface.model.RecordingList
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording

interface RecordingRepository {

    fun setLocalNetworkUpdater(updater: LocalNetworkDeviceRecordingsUpdater)

    fun scheduleRecordingForEvent(event: Event, mediaCaptureDeviceId: String): Result

    fun scheduleManualRecording(recording: ManualScheduledRecording, deviceId: String): Result

    fun addScheduledRecording(scheduledRecording: ScheduledRecording): Result

    fun removeRecording(recordingEntity: RecordingEntity): Result

    /**
     * These bulk calls take ArrayList, not List, so a read-only list such as one from listOf must
     * be copied into an ArrayList before it is passed.
     */
    fun deleteRecordingsAndFiles(recordings: ArrayList<RecordingEntity>, alsoPossiblyService: Boolean): Result

    fun removeRecordings(recordings: ArrayList<RecordingEntity>): Result

    fun cancelRecordings(recordings: ArrayList<RecordingEntity>): Result

    fun cancelRecording(recording: Recording): Result

    fun deleteRecording(recording: Recording): Result

    fun setRecordingProtected(recording: Recording, protect: Boolean): Result

    fun cancelScheduledRecording(scheduledRecording: ScheduledRecording): Result

    fun getAllRecordings(): RecordingList

    /**
     * Returns a list, so one id may match several recordings or none.
     */
    fun getRecordingsById(id: String): List<Recording>

    fun queryRecordings(name: String, id: String): List<Recording>

    fun getRecordingsByTime(time: Long): List<Recording>

    /**
     * The result is a list and may be empty; callers should not assume a single parent.
     */
    fun findLinkedRecordings(name: String,id: String): List<LinkedRecordingParent>

    /**
     * The return type is nullable, so callers must handle a null parent.
     */
    fun createLinkedRecordingParent(name: String, id: String,linkedRecordings : Boolean): LinkedRecordingParent?

    fun findLinkedRecordingParent(name: String, id: String): LinkedRecordingParent?

    fun filterRecordingList(recordings: List<RecordingEntity>): List<Recording>

    fun unlinkRecordingParent(parent: LinkedRecordingParent): Result

    fun unlinkRecordings(parent: LinkedRecordingParent, recordings: ArrayList<RecordingEntity>): Result

    fun renameLinkedRecordingParent(parent: LinkedRecordingParent, newName: String): Result

    fun linkRecordings(parent: LinkedRecordingParent, recordings: ArrayList<RecordingEntity>, alsoSendChangeMessage: Boolean): Result

    /**
     * May return null, so callers must check before using the parent.
     */
    fun getLinkedParentOf(recording: RecordingEntity): LinkedRecordingParent?

    fun updateRecordings(recordingList: ArrayList<RecordingEntity>, linkedRecordings: ArrayList<RecordingEntity>, sendChangeMessage: Boolean): Result

    fun updateScheduledRecording(scheduledRecording: ScheduledRecording, alsoSendChangeMessage: Boolean): Result

    /**
     * Unlike removeServiceListener, adding reports a Boolean, so callers can act on whether the
     * add took effect.
     */
    fun addServiceListener(listener: ServiceListener): Boolean

    fun removeServiceListener(listener: ServiceListener)


    companion object {
    }

    /**
     * Every data source is also a RetrofitService and a UserSessionBasedService, so an
     * implementation must meet both of those contracts as well.
     */
    interface RecordingsDataSource : RetrofitService, UserSessionBasedService {
        fun deleteRecordingsBefore(date: Date) : Result

        fun createScheduledRecording(recording: ScheduledRecording): Result

        fun editScheduledRecording(recording: ScheduledRecording): Result

        fun cancelScheduledRecording(recording: ScheduledRecording): Result

        fun cancelRecordings(recordings: ArrayList<RecordingEntity>): Result
        fun cancelRecording(recording: Recording): Result
        fun deleteRecording(recording: Recording): Result

        fun deleteRecordingEntity(recording: RecordingEntity) : Result
        fun deleteRecordings(recordings: ArrayList<RecordingEntity>): Result
        fun removeRecording(recording: RecordingEntity): Result
        fun removeRecordings(recordings: ArrayList<RecordingEntity>): Result

        fun createLinkedRecordingParent(recording: LinkedRecordingParent): Result
        fun linkRecordingsToParent(parentRecording: LinkedRecordingParent, childRecordings: ArrayList<RecordingEntity>): Result
        fun unlinkRecordingParent(parentRecording: LinkedRecordingParent): Result
        fun unlinkRecordings(parentRecording: LinkedRecordingParent, childRecordings: ArrayList<RecordingEntity>): Result

        fun modifyRecordings(recordingsToModify: ArrayList<Recording>, newParameters: ArrayList<Recording>): Result
    }

    interface RecordingsChangedMessageSender {
        fun sendMessage(message: String)
    }

}
