package tv.mirada.iris.domain.recording

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.DeviceRepository

/**
 * An event can be recorded when the user has an active recorder and the event has not ended.
 */
class CanRecordUseCase(private val deviceRepository: DeviceRepository?) {

    fun canRecord(event: Event): Boolean = deviceRepository?.getActivePvr() != null && !event.isEnded()
}
