package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.service.RecordingRepository

/**
 * The events of a content that the user has recordings of.
 */
class GetContentRecordingEventsUseCase(private val recordingRepository: RecordingRepository) {

    /**
     * The event of each recording made of the content, in the repository's order; recordings that
     * carry no event are left out.
     */
    fun getRecordingEvents(content: Content): List<Event> =
        recordingRepository.getRecordingsById(content.id).mapNotNull { it.event }
}
