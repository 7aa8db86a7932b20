/*
 * Guide period for the day after the given date: the constructor and each later refresh pass day
 * offset 1 to setWholeDay.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * The whole day after the current one.
 */
public class TomorrowTimePeriod extends TimePeriod {

    public TomorrowTimePeriod(Date date, String format, String title) {
        super(format, title);
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        setWholeDay(date, 1);
    }
}
