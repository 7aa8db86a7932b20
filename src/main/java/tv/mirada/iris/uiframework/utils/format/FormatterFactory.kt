package tv.mirada.iris.uiframework.utils.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats times of day for the guide in the device's locale and time zone: a time ("21:05"), an
 * hour mark ("21:00") and a time range ("21:05 - 22:00").
 */
class FormatterFactory private constructor() {

    fun formatTime(date: Date): String = pattern(TIME_PATTERN).format(date)

    fun formatHour(date: Date): String = pattern(HOUR_PATTERN).format(date)

    fun formatTimeRange(start: Date, end: Date): String = formatTime(start) + RANGE_SEPARATOR + formatTime(end)

    // SimpleDateFormat is not thread safe, so each call gets its own
    private fun pattern(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault())

    companion object {
        private const val TIME_PATTERN = "HH:mm"
        private const val HOUR_PATTERN = "H:00"
        private const val RANGE_SEPARATOR = " - "

        private val INSTANCE = FormatterFactory()

        @JvmStatic
        fun getInstance(): FormatterFactory = INSTANCE
    }
}
