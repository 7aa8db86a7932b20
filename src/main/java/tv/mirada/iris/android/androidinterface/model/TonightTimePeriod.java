/*
 * Guide period from the settings' start hour of the given day to the next day's start.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * From tonightStartHour of the cache settings on the current day until midnight.
 */
public class TonightTimePeriod extends TimePeriod {

    public final PlatformCacheSettings cacheSettings;

    public TonightTimePeriod(PlatformCacheSettings cacheSettings, Date date, String title) {
        super(null, title);
        this.cacheSettings = cacheSettings;
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        startDate = dayStart(date, 0);
        int hour = cacheSettings != null ? cacheSettings.getTonightStartHour() : 0;
        // Hour 20 puts start 72,000,000 ms after startDate; missing settings give hour 0, so start
        // equals startDate.
        start = new Date(startDate.getTime() + hour * 3600000L);
        end = dayStart(date, 1);
    }
}
