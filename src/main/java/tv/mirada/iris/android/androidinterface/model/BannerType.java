/*
 * Lists two banner kinds as bare constants with no attached data.
 */
package tv.mirada.iris.android.androidinterface.model;

public enum BannerType {
    LAST_CHANNELS,
    MOST_WATCHED_CHANNEL
}
