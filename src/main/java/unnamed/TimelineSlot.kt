package unnamed

/**
 * A place on a timeshift timeline and the entries in it (a ProgramEntry marks a programme's
 * start and end).
 */
class TimelineSlot(@JvmField val entries: List<Any?>?)
