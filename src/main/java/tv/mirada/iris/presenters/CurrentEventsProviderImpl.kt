/*
 * Keeps the event currently airing on each watched channel and tells listeners when that set
 * changes. updateLiveEvents reads each channel from the EPG cache and drops events that no longer
 * cover the current time. It queues channels with no cached event in pendingRequests, throttled
 * per channel by a minimum interval and a backoff delay. It then schedules its own next run. A
 * separate coroutine, serialized by the mutex, loads the missing grids from the repository cache
 * or the network, fills the EPG cache, updates backoff state and runs updateLiveEvents again.
 * Polling begins with start() and stop() cancels it and clears the per-channel state.
 */
package tv.mirada.iris.presenters

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculator
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.IrisLogger
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.domain.GetEpgEventsUseCase

internal class CurrentEventsProviderImpl(
    epgCache: EpgCacheService,
    scope: CoroutineScope,
    ioDispatcher: CoroutineDispatcher,
    epgEventsUseCase: GetEpgEventsUseCase,
    clock: Clock
) : CurrentEventsProvider {
    companion object {
        private const val TAG = "CurrentEventsProvider"
    }

    private val cache: EpgCache = epgCache
    private val scope = scope
    private val dispatcher = ioDispatcher
    private val epgEventsUseCase = epgEventsUseCase
    private val clock = clock

    /**
     * Duplicate listeners are ignored by the set; every listener is called only on runs where
     * currentEvents actually changed.
     */
    private val listeners = mutableSetOf<CurrentEventsProvider.Listener>()
    /**
     * Controls whether setChannelIds triggers an immediate refresh. start() sets it only after its
     * first update.
     */
    private var started = false
    private var liveEventsJob: Job? = null
    private var epgRequestsJob: Job? = null
    /**
     * Holds one event per channel id. getCurrentEvents returns this map itself, so callers see
     * later changes made by the provider.
     */
    private val currentEvents = linkedMapOf<String, Event>()
    private var channelIds = setOf<String>()
    /**
     * Channels whose cache lookup missed and that passed the throttle. Entries leave on a later
     * cache hit, after the request loop handles them, or on stop().
     */
    private val pendingRequests = mutableSetOf<String>()
    /**
     * Records when the latest fetch attempt began, whatever its outcome, so the throttle counts
     * from attempts rather than successes.
     */
    private val lastRequestTimes = mutableMapOf<String, Date>()
    private val mutex = Mutex()
    /**
     * Backoff steps of 5, 10, 25 and 50 minutes in milliseconds, passed to each channel's
     * calculator together with 3 retries.
     */
    private val backoffIntervals = longArrayOf(
        5 * 60000L,
        10 * 60000L,
        25 * 60000L,
        50 * 60000L,
    )
    private val backoffCalculators = mutableMapOf<String, BackoffPolicyDelayCalculator>()
    /**
     * Latest delay from each channel's calculator. The throttle treats a negative value as retries
     * exhausted.
     */
    private val backoffDelays = mutableMapOf<String, Long>()

    override fun getCurrentEvents() = currentEvents

    /**
     * Applies the new set only if it differs and is not a subset of the current one. For example,
     * {a,b} → {a} is ignored and both channels keep being polled, while {a,b} → {a,c} replaces it.
     * Before start() the set is only stored.
     */
    override fun setChannelIds(channelIds: Set<String>) {
        if (channelIds != this.channelIds && !this.channelIds.containsAll(channelIds)) {
            IrisLogger.log(TAG, "Setting channel ids: $channelIds, started: $started")
            this.channelIds = channelIds
            if (started) {
                updateLiveEvents()
            }
        }
    }

    override fun removeListener(listener: CurrentEventsProvider.Listener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: CurrentEventsProvider.Listener) {
        listeners.add(listener)
    }

    /**
     * Polls the cache for every channel, prunes ended events and notifies listeners. It then
     * reschedules itself and, if any channel still lacks data, starts the fetch coroutine.
     */
    private fun updateLiveEvents() {
        IrisLogger.log(TAG, "updateLiveEvents")
        var updatedInfo = false
        val currentTime = clock.currentTime()
        // Poll at most 1 minute apart, sooner if a current event ends before that
        var delay = 60000L
        for (channelId in channelIds) {
            IrisLogger.log(TAG, "Getting event info for channelId: $channelId, currentTime: $currentTime")
            // Get event from cache or fetch it remotely if not available
            var event = cache.getEvent(channelId, currentTime)
            if (event != null) {
                IrisLogger.log(TAG, "Event obtained from memory cache")
                if (currentEvents[channelId] != event) {
                    IrisLogger.log(TAG, "Updating event info for channelId: $channelId, event: $event")
                    currentEvents[channelId] = event
                    updatedInfo = true
                }
                // A cache hit makes any queued fetch for this channel unnecessary, and the request
                // loop skips channels no longer in the set.
                pendingRequests.remove(channelId)
            } else {
                // Shadows the outer Date only within this branch; the pruning below still uses the
                // outer currentTime.
                val currentTime = clock.memoryTime()
                val timeSinceLastRequest = currentTime - (lastRequestTimes[channelId]?.time ?: 0L)
                val delayPolicy = backoffDelays[channelId] ?: 0L
                // A channel must wait longer than the larger of 5 minutes and its backoff. For
                // example, a 10-minute backoff means more than 600000 ms since the last attempt.
                val minimumRequestTime = max(5 * 60000L, delayPolicy)
                // Request allowed only if delay policy and minimumRequestTime allows it
                if (delayPolicy < 0L || timeSinceLastRequest <= minimumRequestTime) {
                    if (delayPolicy >= 0L) {
                        IrisLogger.log(
                            TAG, "Request skipped for channel id $channelId, " +
                                "time: $timeSinceLastRequest/$minimumRequestTime ms"
                        )
                    } else {
                        IrisLogger.log(
                            TAG, "Request skipped for channel id $channelId. " +
                                "Maximum retries reached"
                        )
                    }
                } else {
                    pendingRequests.add(channelId)
                }
            }
            // If the event already exists, check if it's still active
            event = currentEvents[channelId]
            // An event counts as current only when start <= now < end; anything else is removed
            // and counts as a change.
            if (event != null && (currentTime.time < event.start.time || currentTime.time >= event.end.time)) {
                IrisLogger.log(TAG, "Removing past event for channel: $channelId")
                currentEvents.remove(channelId)
                updatedInfo = true
            }
            event = currentEvents[channelId]
            if (event != null) {
                // For example, an event ending in 20000 ms sets the delay to 21000. One ending in
                // 59500 ms leaves it at min(60000, 60500) = 60000.
                val remaining = max(event.end.time - currentTime.time, 0L)
                if (remaining < delay) {
                    // + 1000 ms to ensure the update is triggered after the event is actually finished
                    delay = min(delay, remaining + 1000L)
                }
            }
        }
        if (updatedInfo) {
            IrisLogger.log(TAG, "Notifying events updated")
            listeners.forEach {
                it.onEventsUpdated()
            }
        }
        IrisLogger.log(TAG, "Scheduling events update: $delay ms")
        val updateLiveEvents = ::updateLiveEvents
        // Cancelling first leaves a single pending timer, so repeated calls from setChannelIds or
        // the request loop do not stack polling loops.
        liveEventsJob?.cancel()
        liveEventsJob = scope.launch {
            delay(delay)
            ensureActive()
            updateLiveEvents()
        }

        if (pendingRequests.isNotEmpty()) {
            // Replaces any earlier request job; the new one waits on the mutex until a running
            // batch finishes or is cancelled.
            epgRequestsJob?.cancel()
            epgRequestsJob = scope.launch {
                // Ensure only one request process is active at a time
                mutex.withLock {
                    var firstRequest = true
                    // Iterates a snapshot because pendingRequests is modified during the loop,
                    // both here and by cache hits in updateLiveEvents.
                    val requestedChannelIds = pendingRequests.toList()
                    requestedChannelIds.forEach { channelId ->
                        // Recheck that the request wasn't fulfilled
                        if (pendingRequests.contains(channelId)) {
                            // The grid is requested for the day given by clock.memoryTime().
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = clock.memoryTime()
                            lastRequestTimes[channelId] = clock.currentTime()
                            // Try to obtain info from cache
                            var epgEventsGrid: EPGEventsGrid? = withContext(dispatcher) {
                                IrisLogger.log(
                                    TAG, "Loading EPG info for channelId: $channelId, " +
                                        "date: ${calendar.time} from cache"
                                )
                                epgEventsUseCase.repository.getEventsGridFromCache(channelId, calendar)
                                    .let { if (it.isSuccessful()) it.data else null }
                            }
                            if (epgEventsGrid == null) {
                                if (firstRequest) {
                                    firstRequest = false
                                    // Wait a random delay of up to 60 seconds before the first network request
                                    val waitTime = Random.nextLong(1L, 60000L)
                                    IrisLogger.log(TAG, "Waiting $waitTime ms for network request...")
                                    delay(waitTime)
                                }
                                epgEventsGrid = withContext(dispatcher) {
                                    IrisLogger.log(
                                        TAG, "Loading EPG info for channelId: $channelId, " +
                                            "date: ${calendar.time} from network"
                                    )
                                    epgEventsUseCase.getEventsGrid(channelId, calendar).let {
                                        if (it.isSuccessful()) it.data else null
                                    }
                                }
                            }
                            if (epgEventsGrid != null) {
                                IrisLogger.log(TAG, "Filling EPG info for channelId: $channelId")
                                cache.addEvents(epgEventsGrid)
                                // Success resets backoff, so a later miss starts again from the
                                // first interval.
                                backoffCalculators.remove(channelId)
                                backoffDelays.remove(channelId)
                            } else {
                                IrisLogger.log(TAG, "Error trying to obtain EPG for channelId: $channelId")
                                // The first failure creates a calculator and stores its first
                                // delay; later failures advance it. Its values then gate the
                                // throttle above.
                                if (!backoffCalculators.containsKey(channelId)) {
                                    IrisLogger.log(TAG, "Creating backoff for $channelId")
                                    val calculator = BackoffPolicyDelayCalculatorImpl(
                                        retries = 3,
                                        intervals = backoffIntervals
                                    )
                                    backoffCalculators[channelId] = calculator
                                    backoffDelays[channelId] = calculator.nextDelay()
                                } else {
                                    IrisLogger.log(
                                        TAG,
                                        "Getting next backoff for $channelId"
                                    )
                                    val calculator = backoffCalculators[channelId]!!
                                    backoffDelays[channelId] = calculator.nextDelay()
                                }
                            }
                            pendingRequests.remove(channelId)
                        }
                        // Lets cancellation from stop() or a replacement job end the batch between
                        // channels.
                        ensureActive()
                    }
                    // If we have processed some requests, try to update live events info
                    if (requestedChannelIds.isNotEmpty()) {
                        updateLiveEvents()
                    }
                }
            }
        }
    }

    /**
     * With no channel ids, nothing is scheduled; a later setChannelIds call that is applied, since
     * started is then true, begins polling.
     */
    override fun start() {
        if (!started) {
            IrisLogger.log(TAG, "Starting provider")
            if (channelIds.isNotEmpty()) {
                updateLiveEvents()
            }
            started = true
        }
    }

    /**
     * Keeps channelIds and listeners, so a later start() resumes with the same channels, with
     * fresh throttle and backoff state.
     */
    override fun stop() {
        if (started) {
            IrisLogger.log(TAG, "Stopping provider")
            started = false
            liveEventsJob?.cancel()
            epgRequestsJob?.cancel()
            currentEvents.clear()
            pendingRequests.clear()
            lastRequestTimes.clear()
            backoffCalculators.clear()
            backoffDelays.clear()
        }
    }
}
