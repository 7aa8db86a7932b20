package tv.mirada.iris.screens.tvepg.presenter

import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.model.epg.EPGHolderItem

/**
 * The guide's map from [dateStart] to [dateEnd]: for every channel its slots in minutes from
 * [dateStart]. A day that is not loaded yet is one slot without an event that asks for loading
 * (not replayable); a loaded day holds its events, with the gaps between them as slots without
 * data (replayable, so they are not asked for again).
 */
class EPGMapUseCase(val dateStart: Calendar, val dateEnd: Calendar) {

    class EPGMap {
        val channels: ConcurrentHashMap<String, List<EPGHolderItem>> = ConcurrentHashMap()
    }

    val epgMap = EPGMap()

    /** Minutes from [dateStart] to [date]. */
    fun minutesOf(date: Date): Int = ((date.time - dateStart.timeInMillis) / MINUTE).toInt()

    /** Midnight of each day of the map. */
    private fun days(): List<Calendar> {
        val result = ArrayList<Calendar>()
        val day = dateStart.clone() as Calendar
        while (day.before(dateEnd)) {
            result.add(day.clone() as Calendar)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result
    }

    private fun dayEnd(day: Calendar): Calendar =
        (day.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }

    /**
     * The rows of [channelIds]; rows of other channels are dropped and rows already there kept.
     */
    fun setChannels(channelIds: List<String>) {
        epgMap.channels.keys.retainAll(channelIds.toSet())
        for (id in channelIds) {
            if (!epgMap.channels.containsKey(id)) {
                epgMap.channels[id] = days().map { day ->
                    EPGHolderItem(minutesOf(day.time), minutesOf(dayEnd(day).time), null, false)
                }
            }
        }
    }

    /** Every row back to not loaded. */
    fun clear() {
        val ids = epgMap.channels.keys.toList()
        epgMap.channels.clear()
        setChannels(ids)
    }

    /** The midnight of the day that holds minute [minute], or null outside the map. */
    fun dayOf(minute: Int): Calendar? {
        val date = Date(dateStart.timeInMillis + minute * MINUTE)
        return days().lastOrNull { !it.time.after(date) }?.takeIf { date.before(dateEnd.time) }
    }

    /**
     * Puts the events of [channelId] on [day] into its row: each event cut to the day, the gaps
     * between them as slots without data. Null [events] (the day failed to load) leaves one slot
     * without data for the whole day.
     */
    fun setDayEvents(channelId: String, day: Calendar, events: List<EPGEventsGrid.GridEvent>?) {
        val row = epgMap.channels[channelId] ?: return
        val dayStart = minutesOf(day.time)
        val dayEndMinute = minutesOf(dayEnd(day).time)
        val slots = ArrayList<EPGHolderItem>()
        var position = dayStart
        events?.sortedBy { it.start }?.forEach { event ->
            val start = maxOf(minutesOf(event.start), position)
            val end = minOf(minutesOf(event.end), dayEndMinute)
            if (end <= start) return@forEach
            if (start > position) slots.add(EPGHolderItem(position, start, null, true))
            slots.add(EPGHolderItem(start, end, event, true))
            position = end
        }
        if (position < dayEndMinute) slots.add(EPGHolderItem(position, dayEndMinute, null, true))
        val others = row.filter { it.endMinutes <= dayStart || it.startMinutes >= dayEndMinute }
        epgMap.channels[channelId] = (others + slots).sortedBy { it.startMinutes }
    }

    companion object {
        private const val MINUTE = 60_000L
    }
}
