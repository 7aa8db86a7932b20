package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * The whole day dayCount days after the current one. overrideText, when set, replaces the name
 * built from format.
 */
public class DayTimePeriod extends TimePeriod {

    public final int dayCount;

    public DayTimePeriod(Date date, String format, int dayCount, String overrideText) {
        super(format, overrideText);
        this.dayCount = dayCount;
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        setWholeDay(date, dayCount);
    }
}
