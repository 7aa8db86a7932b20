package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * From the current minute for nowPeriodDuration minutes of the cache settings. Without settings,
 * or with no duration, it runs to the end of the day.
 */
public class NowTimePeriod extends TimePeriod {

    public final PlatformCacheSettings cacheSettings;

    public NowTimePeriod(PlatformCacheSettings cacheSettings, Date date, String title) {
        super(null, title);
        this.cacheSettings = cacheSettings;
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        startDate = dayStart(date, 0);
        start = normalize(date);
        int minutes = cacheSettings != null ? cacheSettings.getNowPeriodDuration() : 0;
        end = minutes > 0 ? new Date(start.getTime() + minutes * 60000L) : dayStart(date, 1);
    }
}
