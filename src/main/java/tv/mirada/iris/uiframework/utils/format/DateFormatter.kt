package tv.mirada.iris.uiframework.utils.format

import java.util.Date

/**
 * Turns a date into the short text that a screen shows for it.
 */
interface DateFormatter {
    fun format(date: Date): String
}
