package tv.mirada.iris.uiframework.utils

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.presenters.EpgCache
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

/**
 * What the cell holders of a component need to show SERVICE cells as the channel's current event:
 * the channel list, the event airing now on a channel, and the builder and mapper that turn a
 * channel and its event into a cell.
 */
class ChannelNodesPresenter(
    val channelProvider: ChannelProvider,
    val eventProvider: EventProvider,
    val mapper: Mapper,
) {

    /**
     * Builds the node of a channel (nodeListBuilder) and maps it to the cell shown (nodeMapper).
     */
    class Mapper(
        val nodeListBuilder: NodeListBuilder,
        val nodeMapper: ElementsDataModelMapper,
    )

    fun interface ChannelProvider {
        /**
         * The channels the current profile may see.
         */
        fun getChannelList(): GlobalChannelList
    }

    fun interface EventProvider {
        /**
         * The event airing now on [channelId], or null when it is not known yet; [onEventChange]
         * is called once when it becomes known or changes.
         */
        fun getCurrentEvent(channelId: String, onEventChange: () -> Unit): Event?
    }

    /**
     * Current events from the EPG cache. A channel with no cached event is fetched for today in
     * [scope]; when the grid arrives it is cached and the caller is called back on the main
     * thread. An event that ends is followed by a call back at its end.
     */
    class EpgEventProvider(
        private val scope: CoroutineScope,
        private val epgCache: EpgCache,
        private val epgEventsUseCase: GetEpgEventsUseCase,
    ) : EventProvider {

        private val pending = mutableSetOf<String>()

        override fun getCurrentEvent(channelId: String, onEventChange: () -> Unit): Event? {
            val now = Date()
            val event = epgCache.getEvent(channelId, now)
            if (!scope.isActive) return event
            if (event != null) {
                val end = event.end
                if (end != null && end.after(now)) {
                    scope.launch {
                        kotlinx.coroutines.delay(end.time - now.time)
                        onEventChange()
                    }
                }
            } else if (pending.add(channelId)) {
                scope.launch {
                    val grid = withContext(Dispatchers.IO) {
                        epgEventsUseCase.getEventsGrid(channelId, Calendar.getInstance()).data
                    }
                    pending.remove(channelId)
                    if (grid != null) {
                        epgCache.addEvents(grid)
                        if (epgCache.getEvent(channelId, Date()) != null) onEventChange()
                    }
                }
            }
            return event
        }
    }
}
