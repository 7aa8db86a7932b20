package tv.mirada.iris.android.androidcomponents.utility;

/**
 * Why trick plays (pause, seek) are off for the current playback, or null while they are on.
 */
public final class TrickPlaysHelper {

    public enum TrickplaysDisabledCause {
        FLAG,
        EXPIRATION
    }

    public static TrickplaysDisabledCause disabledCause = null;

    private TrickPlaysHelper() {
    }
}
