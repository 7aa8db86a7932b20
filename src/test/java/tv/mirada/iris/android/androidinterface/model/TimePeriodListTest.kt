/*
 * Checks that TimePeriodList.sort puts a two-days-ago, a today and a tomorrow period, all built
 * from one fixed Date and handed in out of order, into start order.
 */
package tv.mirada.iris.android.androidinterface.model

import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test

class TimePeriodListTest {

    @Test
    fun sortOrdersThePeriodsByTheirStart() {
        val now = Date(1_800_000_000_000)
        val tomorrow = TomorrowTimePeriod(now, null, "Tomorrow")
        val today = TodayTimePeriod(now, null, "Today")
        val twoDaysAgo = DaysAgoTimePeriod(now, "EEEE", 2, null)
        val list = TimePeriodList(mutableListOf<TimePeriod>(tomorrow, today, twoDaysAgo))

        list.sort()

        assertEquals(listOf(twoDaysAgo, today, tomorrow), list.timePeriods)
    }
}
