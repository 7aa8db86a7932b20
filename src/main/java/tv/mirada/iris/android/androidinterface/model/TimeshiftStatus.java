package tv.mirada.iris.android.androidinterface.model;

/**
 * Whether the box plays live or behind live, and whether it can pause live TV at all.
 */
public class TimeshiftStatus {

    public State state;
    public TimeShiftAvailability availability;

    public enum State {
        LIVE,
        TIMESHIFT
    }

    public enum TimeShiftAvailability {
        AVAILABLE,
        UNAVAILABLE
    }
}
