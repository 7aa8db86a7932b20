package unnamed

import java.util.Date

import tv.mirada.iris.android.androidcomponents.grid.TimeshiftProgressBar

/**
 * Told the time a timeshift bar was released at.
 */
fun interface TimeSelectionHandler : TimeshiftProgressBar.TimeSelectedListener {
    fun onTimeSelected(date: Date)
}
