package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.model.ScheduledRecording
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Cancels and resumes recordings, single or of a series (its linked recording parent).
 */
class ManageRecordingUseCase(
    private val recordingRepository: RecordingRepository,
    private val deviceRepository: DeviceRepository
) {

    fun cancelRecording(recording: Recording): Result<*, *> = recordingRepository.cancelRecording(recording)

    /** Takes a recording that has not started yet off the recorder's schedule. */
    fun cancelScheduledRecording(recording: ScheduledRecording): Result<*, *> =
        recordingRepository.cancelScheduledRecording(recording)

    fun cancelSeries(parent: LinkedRecordingParent): Result<*, *> =
        recordingRepository.cancelRecordings(parent.linkedRecordings)

    /** Sends the series and its recordings to the recorder again. */
    fun resumeSeries(parent: LinkedRecordingParent): Result<*, *> =
        recordingRepository.updateRecordings(arrayListOf(parent), parent.linkedRecordings, true)
}
