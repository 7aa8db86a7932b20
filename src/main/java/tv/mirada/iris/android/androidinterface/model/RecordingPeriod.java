package tv.mirada.iris.android.androidinterface.model;

/**
 * Repeat pattern of a recording. Stored by name, so renaming a constant breaks saved lists.
 */
public enum RecordingPeriod {
    DAILY,
    WEEKLY,
    MONDAY_TO_FRIDAY,
    WEEKEND,
    SERIES_ALL,
    SERIES_CHANNEL
}
