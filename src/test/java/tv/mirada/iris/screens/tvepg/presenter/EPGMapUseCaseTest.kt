/*
 * Tests EPGMapUseCase as a plain object with no Android runtime: a three-day map from a fixed
 * midnight, holding two channels, with every time counted in minutes from the start. setDayEvents
 * fills one channel's day from server events, and row reads a channel's slots back as (start, end,
 * id), so each test compares whole rows. A day that is loaded again replaces only its own slots.
 */
package tv.mirada.iris.screens.tvepg.presenter

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventsGrid
import tv.mirada.iris.android.androidinterface.model.epg.EPGHolderItem

/** The guide map's rules: how a channel's day of events is split into slots. */
class EPGMapUseCaseTest {

    /**
     * clear drops the current time of day, so the start is midnight in the default time zone.
     */
    private val start = Calendar.getInstance().apply { clear(); set(2026, Calendar.JUNE, 10) }
    /**
     * Three days later, so the map spans 3 × 1440 = 4320 minutes.
     */
    private val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 3) }
    /**
     * A new map is built for each test, because JUnit makes a new instance per test.
     */
    private val map = EPGMapUseCase(start, end).apply { setChannels(listOf("c1", "c2")) }

    private fun day(n: Int) = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, n) }

    /**
     * Event times are minute offsets from the start converted to dates; every event is on c1.
     */
    private fun event(id: String, fromMinute: Int, toMinute: Int) = EPGEventsGrid.GridEvent(
        null, id, "c1",
        java.util.Date(start.timeInMillis + fromMinute * 60_000L),
        java.util.Date(start.timeInMillis + toMinute * 60_000L),
        null
    )

    /** (start, end, event id or "-" for a slot without data) of channel c1's row. */
    private fun row(channel: String = "c1") =
        map.epgMap.channels[channel]!!.map { Triple(it.startMinutes, it.endMinutes, it.epgEvent?.eventId ?: "-") }

    private val dayMinutes = 24 * 60

    @Test
    fun aNewRowHasOneUnloadedSlotPerDayAndDaysAreFoundByMinute() {
        // Before any load, each day is a single slot with no event and the flag false.
        assertEquals(
            listOf(EPGHolderItem(0, dayMinutes, null, false), EPGHolderItem(dayMinutes, 2 * dayMinutes, null, false),
                EPGHolderItem(2 * dayMinutes, 3 * dayMinutes, null, false)),
            map.epgMap.channels["c1"]
        )
        // Minute 1470 lies in the second day; the map's end at 4320 is excluded, and so is minute
        // −1.
        assertEquals(day(1).timeInMillis, map.dayOf(dayMinutes + 30)!!.timeInMillis)
        assertEquals(day(0).timeInMillis, map.dayOf(0)!!.timeInMillis)
        assertNull("past the map's end", map.dayOf(3 * dayMinutes))
        assertNull("before its start", map.dayOf(-1))
    }

    @Test
    fun gapsBecomeEmptySlotsAndAnOverlapStartsWhenTheEventBeforeEnds() {
        // given out of order; b overlaps a, c lies wholly inside b
        map.setDayEvents("c1", day(0), listOf(event("b", 90, 180), event("a", 60, 120), event("c", 100, 150), event("d", 200, 260)))

        // Events are sorted by start. b is trimmed to begin at 120, where a ends, and c, lying
        // inside b, is dropped. The gaps 0–60, 180–200 and 260–1440 become empty slots, and days
        // two and three keep their single slots.
        assertEquals(
            listOf(Triple(0, 60, "-"), Triple(60, 120, "a"), Triple(120, 180, "b"), Triple(180, 200, "-"),
                Triple(200, 260, "d"), Triple(260, dayMinutes, "-"), Triple(dayMinutes, 2 * dayMinutes, "-"),
                Triple(2 * dayMinutes, 3 * dayMinutes, "-")),
            row()
        )
        // The slots that end within the first day, that is, the loaded day.
        val loaded = map.epgMap.channels["c1"]!!.filter { it.endMinutes <= dayMinutes }
        assertEquals("a loaded day's slots are not asked for again", true, loaded.all { it.replayable })
        // Index 6 is the first slot after the six slots of day one, so it is day two's untouched
        // slot.
        assertEquals("the next day is still to load", false, map.epgMap.channels["c1"]!![6].replayable)
        // c2 still has exactly one slot per day.
        assertEquals("other channels keep their rows", 3, row("c2").size)
    }

    @Test
    fun eventsAcrossMidnightAreCutToEachDayAndAFailedDayIsOneEmptySlot() {
        // Runs from minute 1410 to 1485, across the first midnight.
        val lateShow = event("late", dayMinutes - 30, dayMinutes + 45)
        map.setDayEvents("c1", day(0), listOf(lateShow))
        // The same event given for the second day is cut to 1440–1485 there.
        map.setDayEvents("c1", day(1), listOf(lateShow, event("morning", dayMinutes + 60, dayMinutes + 120)))
        // A null list stands for a failed load.
        map.setDayEvents("c1", day(2), null)

        assertEquals(
            listOf(Triple(0, dayMinutes - 30, "-"), Triple(dayMinutes - 30, dayMinutes, "late"),
                Triple(dayMinutes, dayMinutes + 45, "late"), Triple(dayMinutes + 45, dayMinutes + 60, "-"),
                Triple(dayMinutes + 60, dayMinutes + 120, "morning"), Triple(dayMinutes + 120, 2 * dayMinutes, "-"),
                Triple(2 * dayMinutes, 3 * dayMinutes, "-")),
            row()
        )
        // The failed day's single slot is flagged like a loaded one.
        assertEquals(true, map.epgMap.channels["c1"]!!.last().replayable)

        // An empty list leaves the second day as one empty slot, while its neighbours keep their
        // slots.
        map.setDayEvents("c1", day(1), emptyList())
        assertEquals("a day loaded again replaces only that day",
            listOf(Triple(dayMinutes, 2 * dayMinutes, "-")), row().filter { it.first >= dayMinutes && it.second <= 2 * dayMinutes })
    }
}
