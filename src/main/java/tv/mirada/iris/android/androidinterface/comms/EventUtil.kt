package tv.mirada.iris.android.androidinterface.comms

import java.util.Calendar
import java.util.Date
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.utilities.Clock
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Time checks for events and deliveries, all made against [clock]. A start is inclusive and an end
 * exclusive; a null bound makes a check false, except in [isNowBetween].
 */
object EventUtil {

    /** How long before its start an event counts as about to start. */
    private const val ABOUT_TO_START_MILLIS = 5 * 60 * 1000L

    /** The time source of every check. */
    @JvmField
    var clock: Clock = SystemCurrentTime(0L)

    private fun now(): Long = clock.currentTimeMillis()

    @JvmStatic
    fun hasStarted(start: Date?): Boolean = start != null && start.time <= now()

    @JvmStatic
    fun hasEnded(end: Date?): Boolean = end != null && end.time <= now()

    @JvmStatic
    fun isFuture(start: Date?): Boolean = start != null && start.time > now()

    /** True when the start is still ahead but at most five minutes away. */
    @JvmStatic
    fun isAboutToStart(start: Date?): Boolean {
        if (start == null) return false
        val untilStart = start.time - now()
        return untilStart in 1..ABOUT_TO_START_MILLIS
    }

    @JvmStatic
    fun isLive(start: Date?, end: Date?): Boolean {
        if (start == null || end == null) return false
        val now = now()
        return start.time <= now && now < end.time
    }

    @JvmStatic
    fun isAiring(start: Date?, end: Date?): Boolean = isLive(start, end)

    @JvmStatic
    fun isOngoing(start: Date?, end: Date?): Boolean = isLive(start, end)

    /** An availability window check: a null start or end leaves that side of the window open. */
    @JvmStatic
    fun isNowBetween(start: Date?, end: Date?): Boolean {
        val now = now()
        return (start == null || start.time <= now) && (end == null || now < end.time)
    }

    /** True when the date is at or after today's local midnight. */
    @JvmStatic
    fun isTodayOrAfter(date: Date?): Boolean {
        if (date == null) return false
        val startOfToday = Calendar.getInstance().apply {
            timeInMillis = now()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return date.time >= startOfToday
    }

    @JvmStatic
    fun isAfterTimestamp(date: Date?): Boolean = date != null && date.time > now()

    /**
     * The elapsed share of the event in percent, clamped to 0..100. Missing bounds or an empty
     * range give 0.
     */
    @JvmStatic
    fun getProgress(start: Date?, end: Date?): Int {
        if (start == null || end == null) return 0
        val length = end.time - start.time
        if (length <= 0) return 0
        val elapsed = (now() - start.time).coerceIn(0L, length)
        return (elapsed * 100 / length).toInt()
    }

    @JvmStatic
    fun progressPercent(start: Date?, end: Date?): Int = getProgress(start, end)

    /** Catch-up needs the capability switched on and the event inside its catch-up window. */
    @JvmStatic
    fun isCatchupAvailable(event: Event?, catchupEnabled: Boolean): Boolean =
        catchupEnabled && event != null && event.isInCatchUpTime()
}
