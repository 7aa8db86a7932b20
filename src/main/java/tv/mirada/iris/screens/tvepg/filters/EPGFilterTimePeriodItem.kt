package tv.mirada.iris.screens.tvepg.filters

import tv.mirada.iris.android.androidinterface.model.TimePeriod

/**
 * An option of the guide's time period selector: the period and its name.
 */
class EPGFilterTimePeriodItem(val timePeriod: TimePeriod, val name: String) {

    override fun toString(): String = name
}
