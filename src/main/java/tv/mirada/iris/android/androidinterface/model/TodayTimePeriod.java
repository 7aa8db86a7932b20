/*
 * Guide period for the given date's whole day: construction and every refresh call setWholeDay
 * with day offset 0.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * The whole current day.
 */
public class TodayTimePeriod extends TimePeriod {

    public TodayTimePeriod(Date date, String format, String title) {
        super(format, title);
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        setWholeDay(date, 0);
    }
}
