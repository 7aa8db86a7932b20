package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.DeviceRepository
import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Schedules recordings on the user's active recorder.
 */
class CreateRecordingUseCase(
    private val recordingRepository: RecordingRepository,
    private val canRecordUseCase: CanRecordUseCase,
    private val deviceRepository: DeviceRepository
) {

    /** Null when the event can't be recorded (no recorder, or it has ended). */
    fun recordEvent(event: Event): Result<*, *>? {
        val pvr = deviceRepository.getActivePvr() ?: return null
        if (!canRecordUseCase.canRecord(event)) return null
        return recordingRepository.scheduleRecordingForEvent(event, pvr.id)
    }
}
