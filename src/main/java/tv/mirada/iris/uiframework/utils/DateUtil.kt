package tv.mirada.iris.uiframework.utils

import java.util.Locale
import tv.mirada.iris.android.utilities.SystemCurrentTime

/**
 * Formats the dates and time periods that the screens show, in [locale], against [clock]
 * (Assemblers.getDateUtil()). The screens add the formats they use as they join the build.
 */
class DateUtil(private val clock: SystemCurrentTime, private val locale: Locale)
