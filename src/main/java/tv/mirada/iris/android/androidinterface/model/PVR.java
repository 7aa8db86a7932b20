package tv.mirada.iris.android.androidinterface.model;

/**
 * A set-top box that can record.
 */
public class PVR extends STB {
}
