package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * Protects recordings from deletion (the details screen builds it for its recording helper).
 */
class ProtectRecordingUseCase(private val recordingRepository: RecordingRepository)
