package unnamed

import java.util.Date

/**
 * What a timeshift bar shows: the span from [startDate] to [endDate], its recorded segments and
 * its slots of programmes.
 */
class TimeshiftTimeline(
    @JvmField val startDate: Date,
    @JvmField val endDate: Date,
    @JvmField val segments: List<TimelineSegment>?,
    @JvmField val slots: List<TimelineSlot>
)
