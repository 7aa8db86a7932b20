/*
 * Forwards each deletion to the recording repository and returns its Result as is, so errors reach
 * the caller unchanged.
 */
package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.LinkedRecordingParent
import tv.mirada.iris.android.androidinterface.model.Recording
import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Deletes recordings, single or all those of a series (its linked recording parent).
 */
class DeleteRecordingUseCase(private val recordingRepository: RecordingRepository) {

    fun deleteRecording(recording: Recording): Result<*, *> = recordingRepository.deleteRecording(recording)

    /**
     * True only when the parent has at least one linked recording, so a series with none is
     * reported as not deletable.
     */
    fun canDeleteSeries(parent: LinkedRecordingParent): Boolean = parent.linkedRecordings.isNotEmpty()

    fun deleteSeries(parent: LinkedRecordingParent): Result<*, *> =
        recordingRepository.deleteRecordingsAndFiles(parent.linkedRecordings, true)
}
