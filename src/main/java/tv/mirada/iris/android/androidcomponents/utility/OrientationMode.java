package tv.mirada.iris.android.androidcomponents.utility;

/**
 * How a screen lets the activity turn.
 */
public enum OrientationMode {
    /** As the device type wants: phones in portrait, tablets either way. */
    DEVICE_TYPE,
    /** Landscape, either way up. */
    LANDSCAPE,
    /** As the sensor turns the device. */
    SENSOR
}
