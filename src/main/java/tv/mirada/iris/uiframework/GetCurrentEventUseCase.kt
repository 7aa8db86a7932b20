/*
 * Returns a channel's current EPG event straight from the cache and launches a wait job that calls
 * the caller's callback when that event should change. With no cached event, the job fetches
 * events over the network, with a delayed fallback request, fills the cache and then waits on the
 * nearest cached event. One long-lived signal job wires the events monitor so that event or
 * channel changes cancel every pending wait job. Cancelling a job also fires its callback.
 */
package tv.mirada.iris.uiframework

import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.android.utilities.SystemCurrentTime
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.presenters.EpgCache
import tv.mirada.iris.presenters.EpgCacheService
import tv.mirada.iris.presenters.EventsMonitorUseCase

class GetCurrentEventUseCase(
    val scope: CoroutineScope,
    clock: SystemCurrentTime,
    epgCache: EpgCacheService,
    val getEpgEventsUseCase: GetEpgEventsUseCase,
    val eventsMonitor: EventsMonitorUseCase
) {

    val clock: Clock = clock
    val epgCache: EpgCache = epgCache

    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    // upper bound, in seconds, of the random delay before the fallback request
    val cacheTtlSeconds = 3 * 60
    /**
     * Pending wait jobs, cancelled and cleared only by the monitor listeners.
     */
    val jobs = ArrayList<Job>()

    var signalJob: Job? = null

    suspend fun getEventFromNetwork(channelId: String, date: Date): Event? {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date.time
        val eventsResult = getEpgEventsUseCase.epgService.getEvents(channelId, calendar)
        val epgEventsGrid =
            if (eventsResult.isSuccess()) {
                eventsResult.data as EPGEventsGrid?
            } else {
                // random delay before the fallback request
                val randomDelayMillis = (cacheTtlSeconds * 1_000 * Math.random()).toLong()
                delay(randomDelayMillis)
                val fallbackResult = getEpgEventsUseCase.fetchEvents(channelId, calendar)
                if (fallbackResult.isSuccess()) fallbackResult.data else null
            }
        // The whole fetched grid is cached, so later getCurrentEvent calls can answer from the
        // cache.
        epgEventsGrid?.let {
            epgCache.addEvents(it)
        }

        // Matches a half-open start to end range: an event from 10:00 to 11:00 matches 10:00 but
        // not 11:00.
        return epgEventsGrid?.events?.firstOrNull {
            date >= it.start && date < it.end
        }?.let(EPGEventConverter::convert)
    }

    fun getCurrentEvent(channelId: String, onEventChange: () -> Unit): Event? {
        // Only one signal job runs at a time, and its completion handler clears the field so that
        // a later call can start a new one.
        if (signalJob == null) {
            signalJob = scope.launch {
                // Cancelling the jobs runs each job's completion handler, so every waiting
                // caller's onEventChange fires.
                eventsMonitor.onEventChangeListener = {
                    jobs.forEach { it.cancel() }
                    jobs.clear()
                }
                eventsMonitor.onChannelChangeListener = {
                    jobs.forEach { it.cancel() }
                    jobs.clear()
                }
                eventsMonitor.listenerRegistrations.forEach { it.registerListener(eventsMonitor) }
                awaitCancellation()
            }.apply {
                invokeOnCompletion { signalJob = null }
            }
        }
        val date = clock.currentDate()
        val cachedEvent: Event? = epgCache.getEvent(channelId, date)
        // With the scope already cancelled, no wait job is launched and the callback never fires.
        if (!scope.isActive) return cachedEvent
        val eventJob = scope.launch {
            if (cachedEvent != null) {
                // delay for a cached event
                val timeToCurrentEventUpdate = cachedEvent.end.time - clock.currentTimeMillis()
                if (timeToCurrentEventUpdate > 0) {
                    delay(timeToCurrentEventUpdate)
                } else {
                    cancel("Wrong cache event timeToUpdate=$timeToCurrentEventUpdate < 0")
                }
            } else {
                // delay for the network event
                withContext(ioDispatcher) {
                    val dateNow = clock.currentDate()
                    // When this finds an event, the job ends right away and the callback prompts
                    // the caller to ask again, now served by the filled cache.
                    val networkEvent = getEventFromNetwork(channelId, dateNow)

                    if (networkEvent == null) {
                        val nearestCachedEvent = epgCache.getNearestEvent(channelId, clock.currentDate())
                        val endTime = nearestCachedEvent?.end?.time
                        val timeToCurrentEventUpdate = if (nearestCachedEvent != null && endTime != null) {
                            endTime - clock.currentTimeMillis()
                        } else {
                            -1L
                        }

                        if (timeToCurrentEventUpdate > 0) {
                            // delay until the nearest cached event ends
                            delay(timeToCurrentEventUpdate)
                        } else {
                            // no event is known for now, so wait before the caller asks again
                            delay(cacheTtlSeconds * 1_000L)
                            // After the 180000 ms wait, cancelling ends the job, so the caller is
                            // told to retry.
                            cancel("Wrong network event timeToUpdate=$timeToCurrentEventUpdate < 0")
                        }
                    }
                }
            }
        }.apply {
            // Runs on normal completion and on cancellation alike.
            invokeOnCompletion { onEventChange() }
        }

        jobs += eventJob
        return cachedEvent
    }
}
