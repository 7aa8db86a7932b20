/*
 * All access goes through a lock on the map. Stored events are converted to Event objects only
 * after the lock is released.
 */
package tv.mirada.iris.presenters

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid

/**
 * In-memory EpgCache: per channel, its events sorted by start. Safe to use from several threads.
 */
class EpgCacheService : EpgCache {

    private val eventsByChannel = HashMap<String, MutableList<EPGEventsGrid.GridEvent>>()

    override fun addEvents(grid: EPGEventsGrid) {
        synchronized(eventsByChannel) {
            // Events without a channel id are skipped.
            grid.events.filter { it.channelId != null }.groupBy { it.channelId!! }.forEach { (channelId, events) ->
                val kept = eventsByChannel[channelId].orEmpty().filter { old ->
                    events.none { new -> old.start < new.end && new.start < old.end }
                }
                // Old events overlapping a new one are dropped, because ends are exclusive. For
                // example, a new 10:30–12 event removes an old 10–11 one but keeps an old 9–10:30
                // one. The merged list is then sorted by start.
                eventsByChannel[channelId] = (kept + events).sortedBy { it.start }.toMutableList()
            }
        }
    }

    override fun getEvent(channelId: String, date: Date): Event? = synchronized(eventsByChannel) {
        eventsByChannel[channelId]?.firstOrNull { date >= it.start && date < it.end }
    }?.let(EPGEventConverter::convert)

    override fun getNearestEvent(channelId: String, date: Date): Event? = synchronized(eventsByChannel) {
        val events = eventsByChannel[channelId].orEmpty()
        // With events sorted by start, the fallback is the last stored event that ended at or
        // before the date.
        events.firstOrNull { date >= it.start && date < it.end } ?: events.lastOrNull { it.end <= date }
    }?.let(EPGEventConverter::convert)
}
