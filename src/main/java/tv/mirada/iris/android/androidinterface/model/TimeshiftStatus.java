package tv.mirada.iris.android.androidinterface.model;

import java.util.Date;

/**
 * Whether the box plays live or behind live, and whether it can pause live TV at all.
 */
public class TimeshiftStatus {

    public State state;
    public TimeShiftAvailability availability;
    /** Where the box's time-shift buffer ends: how far ahead it can go. */
    public Date tsb;

    public enum State {
        LIVE,
        TIMESHIFT
    }

    public enum TimeShiftAvailability {
        AVAILABLE,
        UNAVAILABLE
    }
}
