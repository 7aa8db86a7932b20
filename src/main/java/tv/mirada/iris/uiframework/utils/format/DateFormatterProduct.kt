/*
 * Formats a date as day and short month in the given locale, lowercased with dots removed and cut
 * to six characters, e.g. "05 Mar" gives "05 mar".
 */
package tv.mirada.iris.uiframework.utils.format

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormatterProduct(locale: Locale) : DateFormatter {
    private val dateFormat = SimpleDateFormat("dd MMM", locale)

    override fun format(date: Date): String {
        return dateFormat.format(date).lowercase().replace(".", "").substring(0, 6)
    }
}
