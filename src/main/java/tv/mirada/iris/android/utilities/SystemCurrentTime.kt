package tv.mirada.iris.android.utilities

import java.util.Date

/**
 * The system clock. Its time counts as set once it is at least [minimumValidTime] (epoch
 * milliseconds), so a device whose clock was never set, and still reads a date before that,
 * is not trusted. 0 trusts any time.
 */
open class SystemCurrentTime(private val minimumValidTime: Long) : Clock {

    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    override fun nowMillis(): Long = currentTimeMillis()

    override fun memoryTime(): Long = currentTimeMillis()

    override fun now(): Date = Date(currentTimeMillis())

    override fun currentDate(): Date = now()

    override fun currentTime(): Date = now()

    override fun isTimeSet(): Boolean = currentTimeMillis() >= minimumValidTime

    override fun isTimeReliable(): Boolean = isTimeSet()
}
