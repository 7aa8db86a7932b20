package unnamed

import java.util.Date

/**
 * A programme on a timeshift timeline: when it starts and ends.
 */
class ProgramEntry(
    @JvmField val startTime: Date,
    @JvmField val endTime: Date
)
