package tv.mirada.iris.uiframework.utils

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.mirada.iris.android.androidinterface.model.TimePeriod
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Formats the dates and time periods that the screens show, in [locale], against [clock]
 * (Assemblers.getDateUtil()). The screens add the formats they use as they join the build.
 */
class DateUtil(private val clock: SystemCurrentTime, private val locale: Locale) {

    /**
     * The name the guide's period selector shows for [period]: its fixed title, or its reference
     * date in its own pattern; empty for no period.
     */
    fun getTimePeriodName(context: Context, period: TimePeriod?): String {
        if (period == null) return ""
        period.title?.let { return it }
        val pattern = period.format ?: return ""
        return SimpleDateFormat(pattern, locale).format(period.referenceDate)
    }

    /**
     * The day of [date] as the schedules show it ("Mon 9 Jan"); empty for no date.
     */
    fun formatDate(context: Context, date: Date?): String {
        date ?: return ""
        return SimpleDateFormat("EEE d MMM", locale).format(date)
    }
}
