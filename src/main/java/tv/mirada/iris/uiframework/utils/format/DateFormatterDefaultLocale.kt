/*
 * Implements DateFormatter by printing a date as a two-digit day and short month name in the
 * locale given at construction.
 */
package tv.mirada.iris.uiframework.utils.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormatterDefaultLocale(locale: Locale) : DateFormatter {
    private val dateFormat = SimpleDateFormat("dd MMM", locale)

    override fun format(date: Date): String {
        return dateFormat.format(date)
    }
}
