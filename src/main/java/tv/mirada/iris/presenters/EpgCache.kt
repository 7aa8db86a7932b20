package tv.mirada.iris.presenters

import java.util.Date

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid

/**
 * Guide events kept in memory, looked up by channel and time.
 */
interface EpgCache {

    /** Adds the grid's events, replacing events of the same channel that they overlap. */
    fun addEvents(grid: EPGEventsGrid)

    /** The event of the channel airing at date (start <= date < end), or null. */
    fun getEvent(channelId: String, date: Date): Event?

    /** The channel's event airing at date, or else the last one that ended before it, or null. */
    fun getNearestEvent(channelId: String, date: Date): Event?
}
