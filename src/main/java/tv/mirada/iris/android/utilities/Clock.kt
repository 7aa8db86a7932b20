package tv.mirada.iris.android.utilities

import java.util.Date

/**
 * The current wall-clock time, and whether the device's time can be trusted yet.
 */
interface Clock {

    fun currentTimeMillis(): Long

    fun nowMillis(): Long

    /**
     * The current time in milliseconds, as kept by this clock.
     */
    fun memoryTime(): Long

    fun now(): Date

    fun currentDate(): Date

    fun currentTime(): Date

    /**
     * False while the device time is obviously wrong (before the clock's minimum valid time).
     */
    fun isTimeSet(): Boolean

    /**
     * Same as [isTimeSet]: times compared against this clock are meaningful.
     */
    fun isTimeReliable(): Boolean
}
