package tv.mirada.iris.domain.live

import android.os.Handler
import android.os.Looper
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.domain.parental.ParentalControl

/**
 * Keeps the event on air of every channel of the live TV list. [refresh] loads today's guide of
 * each channel in the background, and the task then refreshes itself when the next event on air
 * ends (at least once a minute). Listeners hear, on the main thread, about new guide data,
 * a changed channel list, and a new event (or a new blocking state) on the selected channel.
 */
class GetLiveTvEpgTask(
    private val allChannelsUseCase: GetAllChannelsUseCase,
    private val executor: MiradaExecutor,
    private val onEpgLoaded: Runnable,
    private val epgEventsUseCase: GetEpgEventsUseCase,
    private val parentalControl: ParentalControl
) {

    interface GetLiveTvEpgTaskListener {
        /** The guide was loaded again; the current events may have changed. */
        fun onEpgUpdated()

        /** The channels of the list are no longer the ones loaded before. */
        fun onChannelListInvalidated()

        /** A new event is on air on the selected channel. */
        fun updateChannelInfo(channel: Channel?, event: Event?)

        /** The blocking state of the selected channel's event changed. */
        fun onBlockingChanged()

        /** The set of channels whose event is blocked changed. */
        fun onParentalSettingsChanged()

        /** The selected channel's new event on air is to be played. */
        fun onPlayEventRequested(channelId: String, event: Event?)

        /** The guide was loaded for the first time. */
        fun onEpgLoaded() {}

        /** The selected channel's event ended and the guide has no next one. */
        fun onPlaybackFinished() {}

        /** The channel list could not be read. */
        fun onChannelsLoadFailure() {}
    }

    val listeners: MutableList<GetLiveTvEpgTaskListener> = CopyOnWriteArrayList()

    val handler = Handler(Looper.getMainLooper())

    val refreshRunnable = Runnable { refresh() }

    /** Events of the day by channel id, in start order. */
    private val events = ConcurrentHashMap<String, List<Event>>()

    @Volatile
    private var channelId: String? = null

    private var loaded = false
    private var loadedChannelIds: List<String> = emptyList()
    private var selectedEvent: Event? = null
    private var selectedBlocked = false
    private var blockedChannelIds: Set<String> = emptySet()

    /** The event on air now on [channelId], or null when the guide has none. */
    fun getCurrentEvent(channelId: String): Event? {
        val now = Date()
        return events[channelId]?.firstOrNull { !it.start.after(now) && it.end.after(now) }
    }

    /** The channel the player shows; its event changes are reported to the listeners. */
    fun setChannelId(channelId: String?) {
        this.channelId = channelId
        selectedEvent = channelId?.let { getCurrentEvent(it) }
        selectedBlocked = isBlocked(channelId, selectedEvent)
    }

    /** Loads the guide again now, and schedules the next refresh. */
    fun refresh() {
        handler.removeCallbacks(refreshRunnable)
        executor.execute {
            val channels = try {
                allChannelsUseCase.getChannels().channels ?: emptyList()
            } catch (e: Exception) {
                Logger.error("GetLiveTvEpgTask", "channels not read: $e")
                handler.post {
                    listeners.forEach { it.onChannelsLoadFailure() }
                    scheduleNextRefresh()
                }
                return@execute
            }
            val today = Calendar.getInstance()
            for (channel in channels) {
                val grid = epgEventsUseCase.getEventsGrid(channel.id, today).data ?: continue
                events[channel.id] = grid.events.map { EPGEventConverter.toEvent(it) }.sortedBy { it.start }
            }
            val channelIds = channels.map { it.id }
            handler.post { onLoaded(channels, channelIds) }
        }
    }

    private fun onLoaded(channels: List<Channel>, channelIds: List<String>) {
        onEpgLoaded.run()
        val firstLoad = !loaded
        loaded = true
        if (firstLoad) {
            listeners.forEach { it.onEpgLoaded() }
        } else {
            listeners.forEach { it.onEpgUpdated() }
            if (channelIds != loadedChannelIds) {
                listeners.forEach { it.onChannelListInvalidated() }
            }
        }
        loadedChannelIds = channelIds

        val blocked = channels.filter { isBlocked(it.id, getCurrentEvent(it.id)) }.map { it.id }.toSet()
        if (!firstLoad && blocked != blockedChannelIds) {
            listeners.forEach { it.onParentalSettingsChanged() }
        }
        blockedChannelIds = blocked

        checkSelectedChannel(channels)
        scheduleNextRefresh()
    }

    private fun checkSelectedChannel(channels: List<Channel>) {
        val id = channelId ?: return
        val event = getCurrentEvent(id)
        if (event != selectedEvent) {
            val previous = selectedEvent
            selectedEvent = event
            if (event == null && previous != null) {
                listeners.forEach { it.onPlaybackFinished() }
            } else {
                val channel = channels.firstOrNull { it.id == id }
                listeners.forEach { it.updateChannelInfo(channel, event) }
                listeners.forEach { it.onPlayEventRequested(id, event) }
            }
        }
        val blocked = isBlocked(id, event)
        if (blocked != selectedBlocked) {
            selectedBlocked = blocked
            listeners.forEach { it.onBlockingChanged() }
        }
    }

    private fun isBlocked(channelId: String?, event: Event?): Boolean =
        event != null && parentalControl.getBlockDecision(event).isBlocked

    private fun scheduleNextRefresh() {
        val now = System.currentTimeMillis()
        val nextEnd = events.keys.mapNotNull { getCurrentEvent(it)?.end?.time }.minOrNull()
        val delay = ((nextEnd ?: (now + MAX_REFRESH_MILLIS)) - now).coerceIn(MIN_REFRESH_MILLIS, MAX_REFRESH_MILLIS)
        handler.postDelayed(refreshRunnable, delay)
    }

    private companion object {
        const val MIN_REFRESH_MILLIS = 1_000L
        const val MAX_REFRESH_MILLIS = 60_000L
    }
}
