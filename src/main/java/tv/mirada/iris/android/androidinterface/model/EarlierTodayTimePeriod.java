package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * From the start of the current day up to the current minute.
 */
public class EarlierTodayTimePeriod extends TimePeriod {

    public EarlierTodayTimePeriod(String title, Date date) {
        super(null, title);
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        startDate = dayStart(date, 0);
        start = startDate;
        end = normalize(date);
    }
}
