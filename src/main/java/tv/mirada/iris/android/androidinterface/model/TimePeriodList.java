package tv.mirada.iris.android.androidinterface.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The guide periods offered for selection.
 */
public class TimePeriodList {

    public final List<TimePeriod> items;

    public TimePeriodList(List<TimePeriod> items) {
        this.items = new ArrayList<>(items);
    }

    public List<TimePeriod> getTimePeriods() {
        return items;
    }

    /**
     * Orders the periods by ascending start time.
     */
    @SuppressWarnings("unchecked")
    public void sort() {
        Collections.sort(items, new TimePeriodStartComparator());
    }

    /**
     * Recomputes every period from the current time.
     */
    public void update() {
        Date now = new Date();
        for (TimePeriod period : items) {
            period.update(now);
        }
    }
}
