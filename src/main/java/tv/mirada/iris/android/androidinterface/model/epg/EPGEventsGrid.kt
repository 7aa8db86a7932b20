package tv.mirada.iris.android.androidinterface.model.epg

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.Content

/**
 * Guide events of one request, in the compact form kept by the EPG cache.
 */
data class EPGEventsGrid(val events: List<GridEvent>) {

    /**
     * One event of the grid. EPGEventConverter turns it into an Event.
     */
    data class GridEvent(
        val ordinal: Int?,
        val eventId: String?,
        val channelId: String?,
        val start: Date,
        val end: Date,
        val content: Content?,
    )
}
