package tv.mirada.iris.domain

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.service.EventService

/**
 * A channel's guide for one day. Grids fetched through [getEventsGrid] are kept in [repository],
 * so a later request for the same channel and day can be answered without the network.
 */
class GetEpgEventsUseCase(eventService: EventService) {

    /**
     * The platform's event service, for a request that bypasses [repository].
     */
    val epgService: EventService = eventService

    val repository = EventsGridRepository(eventService)

    /**
     * Fetches the channel's events on the day of [day] from the platform. Blocks, so it runs off
     * the main thread.
     */
    fun getEventsGrid(channelId: String, day: Calendar): Result<Throwable, EPGEventsGrid> =
        repository.getEventsGrid(channelId, day)

    /**
     * The channel's events on the day of [day]: the grid fetched before when [repository] holds
     * it, otherwise from the platform. Blocks, so it runs off the main thread.
     */
    fun fetchEvents(channelId: String, day: Calendar): Result<Throwable, EPGEventsGrid> {
        val cached = repository.getEventsGridFromCache(channelId, day)
        return if (cached.isSuccess()) cached else repository.getEventsGrid(channelId, day)
    }

    /**
     * The event grids by channel and day, in front of the event service.
     */
    class EventsGridRepository(private val eventService: EventService) {

        private val grids = ConcurrentHashMap<String, EPGEventsGrid>()

        /**
         * The grid fetched before for this channel and day; a failure when there is none.
         */
        fun getEventsGridFromCache(channelId: String, day: Calendar): Result<Throwable, EPGEventsGrid> {
            val grid = grids[key(channelId, day)]
                ?: return Result(NoSuchElementException("No events of $channelId cached"), null)
            return Result(null, grid)
        }

        fun getEventsGrid(channelId: String, day: Calendar): Result<Throwable, EPGEventsGrid> {
            val result = eventService.getEvents(channelId, day)
            val grid = result.data
            return if (result.isSuccess() && grid != null) {
                grids[key(channelId, day)] = grid
                Result(null, grid)
            } else {
                Result(result.error ?: IllegalStateException("No events of $channelId"), null)
            }
        }

        private fun key(channelId: String, day: Calendar): String {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .apply { timeZone = day.timeZone }
                .format(day.time)
            return "$channelId|$date"
        }
    }
}
