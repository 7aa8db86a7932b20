package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.EventScheduledRecording

/**
 * The events (broadcasts) of a content that deliveryUseCase chooses from: its event deliveries,
 * then the events of its scheduled recordings that are not among them, in start order.
 */
fun Content.buildEventList(deliveryUseCase: SelectDeliveryToBeShownUseCase): List<Event> {
    val events = deliveries.orEmpty().filterIsInstance<Event>()
    val ids = events.mapTo(HashSet()) { it.id }
    val recordedEvents = scheduledRecordings.orEmpty()
        .filterIsInstance<EventScheduledRecording>()
        .mapNotNull { it.event }
        .filter { it.id !in ids }
    return (events + recordedEvents).sortedBy { it.start }
}
