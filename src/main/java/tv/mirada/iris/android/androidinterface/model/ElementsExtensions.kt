/*
 * Converts a delivery into an Event by copying fields onto a fresh instance.
 */
package tv.mirada.iris.android.androidinterface.model

fun ElementsDelivery.toEvent(): Event{
    val event = Event()
    event.type = 0
    event.id = deliveryId
    // Event times come from the broadcast window, not from availability or visibility.
    event.start = broadcastStart
    event.end = broadcastEnd
    // A null or non-HD resolution gives false.
    event.isHd = (resolution == Resolution.HD)
    event.channelId = channelId
    event.appDetails = appDetails
    event.startOverPlayables = startOverStreams
    event.catchUpStartTime = visibilityCatchupStart
    event.catchUpEndTime = visibilityCatchupEnd
    event.catchUpPlayables = catchupStreams
    return event
}
