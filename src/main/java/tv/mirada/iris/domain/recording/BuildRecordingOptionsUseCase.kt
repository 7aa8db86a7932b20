package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * The recording options of the user's recorder (the details screen builds it for its recording
 * helper).
 */
class BuildRecordingOptionsUseCase(private val deviceRepository: DeviceRepository)
