package tv.mirada.iris.android.androidinterface.model;

/**
 * Video resolution of a delivery; stored and read by constant name.
 */
public enum Resolution {
    HD
}
