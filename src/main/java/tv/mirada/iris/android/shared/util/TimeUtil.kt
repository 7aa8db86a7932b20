package tv.mirada.iris.android.shared.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time-of-day formatting for the app's labels, in the device's locale.
 */
object TimeUtil {

    private const val TIME_PATTERN = "HH:mm"

    /**
     * The time of day of [date] in the device's time zone, e.g. "21:05".
     */
    @JvmStatic
    fun formatTime(date: Date): String = formatTime(date, null)

    /**
     * The time of day of [date] in [timeZone] (the device's when null), e.g. "21:05".
     */
    @JvmStatic
    fun formatTime(date: Date, timeZone: TimeZone?): String {
        val format = SimpleDateFormat(TIME_PATTERN, Locale.getDefault())
        if (timeZone != null) format.timeZone = timeZone
        return format.format(date)
    }

    /**
     * The time of day of a guide event's start or end, e.g. "21:05".
     */
    @JvmStatic
    fun formatEPGTime(date: Date): String = formatTime(date)
}
