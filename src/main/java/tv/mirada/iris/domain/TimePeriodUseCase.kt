/*
 * Builds the EPG time periods used for navigation: today, tonight and tomorrow are kept as fields,
 * while earlier today and the days up to the future-day limit are created in init. init assembles
 * these periods in order, starting with any past days, then today and earlier today, then one
 * entry per day ahead. It also derives the forward and backward date bounds from today's start.
 * getTodayPeriod and getTonightPeriod refresh their single shared instance with the current date
 * on every call, so callers holding an earlier reference see it change.
 */
package tv.mirada.iris.domain

import android.content.res.Resources
import java.util.Date
import tv.mirada.iris.android.androidinterface.model.DayTimePeriod
import tv.mirada.iris.android.androidinterface.model.DaysAgoTimePeriod
import tv.mirada.iris.android.androidinterface.model.EarlierTodayTimePeriod
import tv.mirada.iris.android.androidinterface.model.NowTimePeriod
import tv.mirada.iris.android.androidinterface.model.PlatformCacheSettings
import tv.mirada.iris.android.androidinterface.model.TimePeriod
import tv.mirada.iris.android.androidinterface.model.TimePeriodList
import tv.mirada.iris.android.androidinterface.model.TodayTimePeriod
import tv.mirada.iris.android.androidinterface.model.TomorrowTimePeriod
import tv.mirada.iris.android.androidinterface.model.TonightTimePeriod
import tv.mirada.iris.android.inspire.izzigo.R

class TimePeriodUseCase(val cacheSettings: PlatformCacheSettings, private val resources: Resources?) {

    private val pastDays = ArrayList<TimePeriod>()
    private val todayTimePeriod: TodayTimePeriod
    private val tonightTimePeriod: TonightTimePeriod
    private val tomorrowTimePeriod: TomorrowTimePeriod

    init {
        this.todayTimePeriod = TodayTimePeriod(Date(), null, null)
        val earlierTodayTimePeriod = EarlierTodayTimePeriod(null, Date())
        val nowTimePeriod = NowTimePeriod(cacheSettings, Date(), null)
        this.tonightTimePeriod = TonightTimePeriod(cacheSettings, Date(), null)
        this.tomorrowTimePeriod = TomorrowTimePeriod(Date(), null, null)

        val timePeriods: MutableList<TimePeriod> = ArrayList()

        timePeriods.addAll(this.pastDays)
        timePeriods.add(this.getTodayPeriod())
        timePeriods.add(earlierTodayTimePeriod.apply {
            refresh(Date())
        })

        // add adjacent days
        val futureDays = PlatformCacheSettings.epgFutureDays
        // The loop adds epgFutureDays-1 entries. For example, 3 gives tomorrow for i=1 and one
        // DayTimePeriod for i=2. Offsets 2 to 6 use the day-of-week label and 7 onward use the day
        // format label. A null resources passes null labels.
        if (futureDays > 1) {
            for (i in 1 until futureDays) {
                when {
                    i == 1 -> //tomorrow
                        timePeriods.add(this.tomorrowTimePeriod.apply {
                            refresh(Date())
                        })
                    i <= 6 -> timePeriods.add(
                            DayTimePeriod(Date(),
                                    this.resources?.getString(R.string.time_period_day_of_week), i, null))
                    else -> timePeriods.add(
                            DayTimePeriod(Date(),
                                    this.resources?.getString(R.string.time_period_day_format), i, null))
                }
            }
        }

        val timePeriodList = TimePeriodList(timePeriods)
        val maxForwardDateTime = Date()
        // Today's start plus epgFutureDays whole days at 86400000 ms each; a value of 3 reaches
        // three days past today's start.
        maxForwardDateTime.time = this.getTodayPeriod().start.time + PlatformCacheSettings.epgFutureDays * 86400000L

        // Uses the start of the first past day when there is one, which must be a
        // DaysAgoTimePeriod for the cast to hold, otherwise today's start.
        val maxBackwardDateTime = if (this@TimePeriodUseCase.pastDays.size > 0) {
            (this@TimePeriodUseCase.pastDays[0] as DaysAgoTimePeriod).start
        } else {
            this.getTodayPeriod().start
        }
    }

    /**
     * Refreshes and returns the same instance each time rather than a new period.
     */
    fun getTodayPeriod(): TimePeriod {
        this.todayTimePeriod.refresh(Date())

        return this.todayTimePeriod
    }


    fun getTonightPeriod(): TimePeriod {
        this.tonightTimePeriod.refresh(Date())

        return this.tonightTimePeriod
    }
}
