package tv.mirada.iris.android.androidinterface.model;

import java.util.Calendar;
import java.util.Date;

/**
 * A span of the TV guide, from start (inclusive) to end (exclusive). startDate is the midnight of
 * the day the period belongs to. Subclasses compute the bounds in refresh from a reference date.
 */
public abstract class TimePeriod {

    /**
     * Date pattern used to name the period, or null when it has a fixed title.
     */
    public final String format;
    /**
     * Fixed name of the period, or null when it is named from format.
     */
    public final String title;
    public Date start;
    public Date end;
    public Date startDate;

    protected TimePeriod(String format, String title) {
        this.format = format;
        this.title = title;
    }

    /**
     * Recomputes the bounds for the given current date.
     */
    public abstract void refresh(Date date);

    public void update(Date date) {
        refresh(date);
    }

    public Date getStartTime() {
        return start;
    }

    /**
     * The time the guide moves to when the period is selected.
     */
    public Date getReferenceDate() {
        return start;
    }

    public boolean contains(Date date) {
        return date != null && start != null && end != null
                && date.getTime() >= start.getTime() && date.getTime() < end.getTime();
    }

    /**
     * Drops the seconds and milliseconds, e.g. 10:07:31.250 becomes 10:07:00.000.
     */
    public static Date normalize(Date date) {
        return new Date(date.getTime() - date.getTime() % 60000L);
    }

    /**
     * Midnight of the day dayOffset days after the day of date, in the default time zone.
     */
    protected static Date dayStart(Date date, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }

    /**
     * Sets the period to the whole day dayOffset days after the day of date.
     */
    protected final void setWholeDay(Date date, int dayOffset) {
        startDate = dayStart(date, dayOffset);
        start = startDate;
        end = dayStart(date, dayOffset + 1);
    }
}
