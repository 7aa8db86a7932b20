package tv.mirada.iris.android.androidinterface.model;

/**
 * Video quality of a download. Stored and preferred by name, and the settings labels follow the
 * declaration order.
 */
public enum DownloadQuality {
    HIGHEST;

    /** The quality as the metrics events report it: its name. */
    public final String value = name();

    /**
     * The constant with the given name, or null when there is none.
     */
    public static DownloadQuality fromName(String name) {
        for (DownloadQuality quality : values()) {
            if (quality.name().equals(name)) {
                return quality;
            }
        }
        return null;
    }
}
