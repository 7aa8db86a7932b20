/*
 * Hosts each recording panel alone in a bare FragmentActivity under Robolectric, then calls its
 * picker callbacks directly and checks what its listener received. shown must come first: it sets
 * the arguments and commits the fragment at once, so the pickers exist when the test touches them.
 * The duration test checks the limits applied as hours and minutes change, and the date test
 * checks a start earlier today with and without repeat.
 */
package tv.mirada.iris.android.televisa.pvr

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The new recording's date and duration panels, shown in place, as they report each change. */
@RunWith(RobolectricTestRunner::class)
class NewRecPanelsTest {

    private fun <T : Fragment> shown(panel: T, arguments: Bundle): T {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        panel.arguments = arguments
        // commitNow creates the fragment's views before returning, so the pickers can be used
        // right away.
        activity.supportFragmentManager.beginTransaction().add(container.id, panel).commitNow()
        return panel
    }

    @Test
    fun theDurationStaysBetweenFiveMinutesAndFourHours() {
        val reported = mutableListOf<Pair<Int, Int>>()
        val panel = shown(NewRecDurationPanel(), Bundle().apply {
            putLong(NewRecDurationPanel.EXTRA_START, System.currentTimeMillis())
            putInt(NewRecDurationPanel.EXTRA_HOURS, 1)
            putInt(NewRecDurationPanel.EXTRA_MINUTES, 0)
        })
        // Set after shown, so only the changes made below are reported.
        panel.listener = NewRecDurationPanel.DurationPanelListener { hours, minutes -> reported.add(hours to minutes) }

        // Hours go from 1 to 0 with 0 minutes; 0:00 is under five minutes, so 0 to 5 is reported.
        panel.onValueChange(panel.hoursPicker, 1, 0)
        // Read while hours are 0; the assertion expects picker value 1, which was reported as 5
        // minutes.
        val shortestMinute = panel.minutesPicker.minValue
        // Picker value 7 is reported as 35 minutes.
        panel.onValueChange(panel.minutesPicker, 1, 7)
        // At 4 hours the minutes drop to 0 and the picker's maximum becomes 0, so 4 to 0 is
        // reported.
        panel.onValueChange(panel.hoursPicker, 0, 4)

        assertEquals(listOf(0 to 5, 0 to 35, 4 to 0), reported)
        assertEquals(listOf(1, 0), listOf(shortestMinute, panel.minutesPicker.maxValue))
    }

    @Test
    fun aStartEarlierTodayIsMovedToNowUnlessTheRecordingRepeats() {
        val starts = mutableListOf<Date>()
        val panel = shown(NewRecDatePanel(), Bundle())
        panel.listener = NewRecDatePanel.DatePanelListener { starts.add(Date(it.time)) }
        // Taken before the changes, so a start raised to now can't fall far below it.
        val before = System.currentTimeMillis()

        // 00:00 is earlier today at nearly any moment the test runs.
        panel.onTimeChanged(panel.timePicker, 0, 0)
        panel.repeat = true
        panel.onTimeChanged(panel.timePicker, 0, 0)

        // The minute of slack allows for the start being kept to whole minutes.
        assertTrue("raised to now", starts.first().time >= before - 60_000)
        val midnight = Calendar.getInstance().apply { time = starts.last() }
        assertEquals(listOf(0, 0), listOf(midnight.get(Calendar.HOUR_OF_DAY), midnight.get(Calendar.MINUTE)))
    }
}
