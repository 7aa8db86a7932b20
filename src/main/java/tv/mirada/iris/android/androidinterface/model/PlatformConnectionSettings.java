package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * Where and how the app reaches its platform: the base URLs, the image and EPG locations and the
 * date format and time zone of the platform's dates. baseUrl, primaryUrl and secondaryUrl change
 * when the platform hands over new URLs; the rest is fixed.
 */
public class PlatformConnectionSettings implements Serializable {
    /**
     * Host that the base URL must contain, or null when any host is accepted.
     */
    private static String expectedHost;

    public String baseUrl;
    public String primaryUrl;
    public String secondaryUrl;
    public final String baseSecureUrl;
    public final String imageBaseUrl;
    public final String imagePath;
    public final String epgUrl;
    public final String epgDataUrl;
    public final String dateFormatPattern;
    public final String timeZoneId;

    /**
     * baseUrl and primaryUrl both start as primaryUrl.
     */
    public PlatformConnectionSettings(String primaryUrl, String secondaryUrl, String baseSecureUrl,
                                      String imageBaseUrl, String imagePath, String epgUrl,
                                      String epgDataUrl, String dateFormatPattern, String timeZoneId) {
        this.baseUrl = primaryUrl;
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        this.baseSecureUrl = baseSecureUrl;
        this.imageBaseUrl = imageBaseUrl;
        this.imagePath = imagePath;
        this.epgUrl = epgUrl;
        this.epgDataUrl = epgDataUrl;
        this.dateFormatPattern = dateFormatPattern;
        this.timeZoneId = timeZoneId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public static String getExpectedHost() {
        return expectedHost;
    }

    public static void setExpectedHost(String host) {
        expectedHost = host;
    }

    @Override
    public final String toString() {
        return "PlatformConnectionSettings{baseUrl='" + baseUrl + "', primaryUrl='" + primaryUrl
                + "', secondaryUrl='" + secondaryUrl + "', baseSecureUrl='" + baseSecureUrl
                + "', imageBaseUrl='" + imageBaseUrl + "', imagePath='" + imagePath + "', epgUrl='"
                + epgUrl + "', epgDataUrl='" + epgDataUrl + "', dateFormatPattern='" + dateFormatPattern
                + "', timeZoneId='" + timeZoneId + "'}";
    }
}
