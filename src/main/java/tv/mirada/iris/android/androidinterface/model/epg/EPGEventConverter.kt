package tv.mirada.iris.android.androidinterface.model.epg

import tv.mirada.iris.android.androidinterface.model.Event

/**
 * Builds full Event objects from grid events. Each call returns a new Event.
 */
object EPGEventConverter {

    @JvmStatic
    fun convert(gridEvent: EPGEventsGrid.GridEvent): Event =
        Event(gridEvent.ordinal, gridEvent.eventId, gridEvent.channelId, gridEvent.start, gridEvent.end, gridEvent.content)
            .apply { id = gridEvent.eventId }

    @JvmStatic
    fun toEvent(gridEvent: EPGEventsGrid.GridEvent): Event = convert(gridEvent)
}
