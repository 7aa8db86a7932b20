package tv.mirada.iris.domain

import java.util.Date
import kotlin.math.max
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * Computes timestamps that are relevant for API requests and video playouts.
 *
 * - baseTime: earliest point in the stream, that can be startOvered to, that is still included in the extended playback window
 * - minTime: earliest point in the stream, that can be startOvered to, that is before requestWindowOffset
 * - maxTime: latest point in the stream, that can be startOvered to
 * - curTime: seek offset for playback
 */
class StartOverAvailabilityUseCase(private val event: Event,
                                   private val playable: Playable,
                                   private val defaultOffset: Int) : PlaybackAvailabilityUseCase {
    // get baseTime in millisecconds
    override fun getBaseTime(): Long = max(playable.prePadding * 1000L, getMinTime())

    override fun getMaxTime(): Long =
            (playable.prePadding  * 1000 + (playable.postPadding  * 1000)) +
                    ((event.end?.time ?: 0) -  (event.start?.time ?: 0))

    override fun getCurTime(): Long {
        val date: Long = event.start?.time ?: 0L
        val requestWindowOffset = date - (playable.prePadding  * 1000L)
        val now = Date().time
        return minOf(now - requestWindowOffset, getMaxTime())
    }

    override fun getMinTime(): Long {
        val date: Long = event.start?.time ?: 0L
        val requestWindowOffset = date - (playable.prePadding  * 1000L)

        val now = Date().time

        val maxOffset = playable.timeshiftDuration ?: defaultOffset
        val timeshiftOnlyTime = now - (maxOffset * 1000L)
        val offsetTimeMillis = maxOf(timeshiftOnlyTime - requestWindowOffset, 0)

        return minOf(offsetTimeMillis, getMaxTime())
    }

}
