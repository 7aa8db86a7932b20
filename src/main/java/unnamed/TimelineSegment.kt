package unnamed

import java.util.Date

/**
 * A stretch of a timeshift timeline and what it holds ("no_signal" where nothing was received).
 */
class TimelineSegment(
    @JvmField val start: Date,
    @JvmField val end: Date,
    @JvmField val type: String
)
