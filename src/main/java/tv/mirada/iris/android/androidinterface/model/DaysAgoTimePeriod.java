package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * The whole day dayCount days before the current one. overrideText, when set, replaces the name
 * built from format.
 */
public class DaysAgoTimePeriod extends TimePeriod {

    public final int dayCount;

    public DaysAgoTimePeriod(Date date, String format, int dayCount, String overrideText) {
        super(format, overrideText);
        this.dayCount = dayCount;
        refresh(date);
    }

    @Override
    public void refresh(Date date) {
        setWholeDay(date, -dayCount);
    }
}
