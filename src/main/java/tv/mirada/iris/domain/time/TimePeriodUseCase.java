/*
 * Builds the ordered list of guide time periods, then hands out period objects refreshed to the
 * current time. The constructor appends past days (only when the retro grid is allowed and
 * configured), an optional now period, today, earlier today, an optional tonight period, and then
 * future days. The getters share one currentDate, reset it to the system time and update the
 * cached period in place, so callers receive the same mutable instances on every call.
 * getHorizonDate likewise reuses one Date, which the next call overwrites.
 */
package tv.mirada.iris.domain.time;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.DayTimePeriod;
import tv.mirada.iris.android.androidinterface.model.DaysAgoTimePeriod;
import tv.mirada.iris.android.androidinterface.model.EarlierTodayTimePeriod;
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey;
import tv.mirada.iris.android.androidinterface.model.NowTimePeriod;
import tv.mirada.iris.android.androidinterface.model.PlatformCacheSettings;
import tv.mirada.iris.android.androidinterface.model.TimePeriod;
import tv.mirada.iris.android.androidinterface.model.TimePeriodList;
import tv.mirada.iris.android.androidinterface.model.TodayTimePeriod;
import tv.mirada.iris.android.androidinterface.model.TomorrowTimePeriod;
import tv.mirada.iris.android.androidinterface.model.TonightTimePeriod;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService;
import tv.mirada.iris.android.inspire.izzigo.R;
import tv.mirada.iris.domain.IrisConfigurationUseCase;
import tv.mirada.iris.uiframework.utils.CoreUIHelperKt;
import tv.mirada.iris.uiframework.utils.RetroGridHelper;

public class TimePeriodUseCase {
    public final TimePeriodList periods;

    /**
     * Filled oldest first, so the first entry is the farthest day back and becomes the default
     * period.
     */
    public final ArrayList<TimePeriod> daysAgoPeriods = new ArrayList<>();

    public EarlierTodayTimePeriod earlierTodayPeriod;
    public NowTimePeriod nowPeriod;
    public TonightTimePeriod tonightPeriod;
    public TodayTimePeriod todayPeriod;

    /**
     * Reused by every getter instead of allocating a new Date per call.
     */
    public final Date currentDate    = new Date();
    public final Date horizonDate    = new Date();


    public TimePeriodUseCase(Resources resources) {
        Date date = new Date();

        ArrayList<TimePeriod> periodList = new ArrayList<>();

        final DynamicConfigurationService configurationService =
                IrisConfigurationUseCase.getDynamicConfigurationService();
        int timeShiftEPGDays = 0;
        if (RetroGridHelper.canUseRetroGrid()) {
            // Time shift days available
            timeShiftEPGDays = configurationService.getConfigurationInt(IrisDynamicConfigurationKey.EPG_RETRO_EPG_DAYS);
        }

        // Zero covers both a disabled retro grid and a configured value of zero or less, and then
        // no past days are added.
        if (timeShiftEPGDays > 0) {
            // Load number of days previous based on current time
            int dayCount = timeShiftEPGDays;
            // Counts down so the list runs oldest to newest; with 3 days the entries are 3, 2 and
            // 1 days ago, and only day 1 gets the yesterday label.
            while (dayCount > 0) {
                final String overrideText
                        = (dayCount == 1 ? resources.getString(R.string.time_period_day_yesterday) : null);
                DaysAgoTimePeriod timePeriod = new DaysAgoTimePeriod(date,
                        resources.getString(R.string.time_period_day_format), dayCount, overrideText);
                periodList.add(timePeriod);

                // Keep track of time periods in the past to use as the default time period
                daysAgoPeriods.add(timePeriod);

                --dayCount;
            }
        }

        final PlatformCacheSettings platformCache = AndroidIrisInterface.irisPlatform.settings.platformCacheSettings;
        // Always created, even when it is not added to the list, so the field is never null.
        nowPeriod = new NowTimePeriod(platformCache, date,
                resources.getString(R.string.time_period_now));

        if (resources.getBoolean(R.bool.time_period_add_now) && CoreUIHelperKt.isMobile()) {
            periodList.add(nowPeriod);
        }

        this.todayPeriod = new TodayTimePeriod(date,
                resources.getString(R.string.time_period_day_format),
                resources.getString(R.string.time_period_today));
        periodList.add(todayPeriod);

        this.earlierTodayPeriod =
                new EarlierTodayTimePeriod(resources.getString(R.string.time_period_earlier_today), date);
        periodList.add(earlierTodayPeriod);

        // Always created because getTonightPeriod updates it whether or not it is listed.
        tonightPeriod = new TonightTimePeriod(platformCache, date,
                resources.getString(R.string.time_period_tonight));

        if (resources.getBoolean(R.bool.time_period_add_tonight) && CoreUIHelperKt.isMobile()) {
            periodList.add(tonightPeriod);
        }

        // Today counts as one of the future days, so a value of 4 adds days 1 to 3: tomorrow, then
        // two weekday entries.
        if (PlatformCacheSettings.getEpgFutureDays() > 1) {
            int dayCount = 1;
            while (dayCount < PlatformCacheSettings.getEpgFutureDays()) {
                if (dayCount == 1) {
                    periodList.add(new TomorrowTimePeriod(date,
                            resources.getString(R.string.time_period_day_format),
                            resources.getString(R.string.time_period_tomorrow)));
                } else if (dayCount <= 6) {
                    periodList.add(new DayTimePeriod(date,
                            resources.getString(R.string.time_period_day_of_week), dayCount, null));
                } else {
                    periodList.add(new DayTimePeriod(date,
                            resources.getString(R.string.time_period_day_format), dayCount, null));
                }

                ++dayCount;
            }
        }

        periods = new TimePeriodList(periodList);
    }

    /**
     * Moves the period to the current time before returning the shared instance.
     */
    public EarlierTodayTimePeriod getEarlierTodayPeriod() {
        final EarlierTodayTimePeriod earlierTodayPeriod = this.earlierTodayPeriod;
        final Date date = this.currentDate;
        date.setTime(System.currentTimeMillis());
        earlierTodayPeriod.update(date);
        return earlierTodayPeriod;
    }

    /**
     * Returns the start of today plus the future-day count in milliseconds; with 7 days that is
     * start + 7 × 86,400,000 ms. The returned Date is shared and changes on the next call.
     */
    public Date getHorizonDate() {
        final Date result = this.horizonDate;
        final TodayTimePeriod todayPeriod = this.todayPeriod;
        final Date date = this.currentDate;
        date.setTime(System.currentTimeMillis());
        todayPeriod.update(date);
        final long start = todayPeriod.startDate.getTime();
        final long duration = PlatformCacheSettings.getEpgFutureDays() * DateUtils.DAY_IN_MILLIS;
        result.setTime(start + duration);
        return result;
    }

    /**
     * Matches excluded periods through contains, which relies on equals, and builds a new sorted
     * list without changing periods.
     */
    public TimePeriodList withoutPeriods(final List<TimePeriod> excludedPeriods) {
        final ArrayList<TimePeriod> result = new ArrayList<>();
        for (final TimePeriod timePeriod : this.periods.items) {
            if (!excludedPeriods.contains(timePeriod)) {
                result.add(timePeriod);
            }
        }

        final TimePeriodList result2 = new TimePeriodList(result);
        result2.sort();

        return result2;
    }

    public TimePeriod getDefaultPeriod() {
        // Falls back to today, refreshed to the current time, when no past days were configured.
        return (daysAgoPeriods.size() > 0 ? daysAgoPeriods.get(0) : getTodayPeriod());
    }

    public TimePeriod getLastPeriod() {
        final TimePeriodList timePeriodList = this.periods;
        // Returns null when the list is empty.
        if (timePeriodList != null && timePeriodList.items.size() > 0) {
            return timePeriodList.items.get(timePeriodList.items.size() - 1);
        }

        return null;
    }

    public TodayTimePeriod getTodayPeriod() {
        final TodayTimePeriod timePeriod = this.todayPeriod;
        final Date date = this.currentDate;
        date.setTime(System.currentTimeMillis());
        timePeriod.update(date);
        return timePeriod;
    }

    public TonightTimePeriod getTonightPeriod() {
        final TonightTimePeriod timePeriod = this.tonightPeriod;
        final Date date = this.currentDate;
        date.setTime(System.currentTimeMillis());
        timePeriod.update(date);
        return timePeriod;
    }
}
