/*
 * Builds an immutable description of one platform at construction time by merging two sources:
 * typed values looked up in the configuration map and plain strings from the properties stream.
 * The constructor loads the stream first, since every address and both guide day counts depend on
 * it, then groups the results into nested holder objects. The text, number and flag helpers each
 * treat a null configuration or a missing key as absent and fall back to null, zero or false, so a
 * platform can be built with no configuration at all.
 */
package tv.mirada.iris.android.androidinterface.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import static tv.mirada.iris.android.androidinterface.model.IrisPlatformConfigurationKey.*;

/**
 * One platform the app can connect to. Its service switches and fixed settings come from the
 * app's platform configuration; its addresses come from the platform's own properties file,
 * read with {@link Properties}:
 * <ul>
 *   <li>baseUrl (empty when absent), secondaryUrl, baseSecureUrl, imageBaseUrl and epgUrl (each
 *   falling back to baseUrl), epgDataUrl (falling back to epgUrl);</li>
 *   <li>environment (null when absent);</li>
 *   <li>limitRatingsToDefault (false), epgPastDays (1) and epgFutureDays (7).</li>
 * </ul>
 * The id, label, icon and brand of the platform template line are accepted but not kept.
 */
public class IrisPlatform {
    /**
     * Taken straight from the argument; the properties do not affect it.
     */
    public final String name;
    public final String environment;
    public final PlatformConnectionSettings connectionSettings;
    public final Features features;
    public final Settings settings;
    public final PvrSettings pvrSettings;
    public final AppInfo appInfo;
    public final CacheSettings cacheSettings;

    /**
     * @param configuration    the platform configuration; null gives empty values and every switch off
     * @param customConfigFile the platform's properties; read fully and closed, null for none
     * @throws IllegalArgumentException when the properties cannot be read
     */
    public IrisPlatform(String id, IrisDefaultConfiguration<?> configuration, String name,
                        String defaultLabel, String icon, String brand, InputStream customConfigFile) {
        // Loaded before anything else because every address below reads from it; a null stream
        // yields empty properties, so every address becomes the empty string.
        Properties custom = load(customConfigFile);
        String baseUrl = custom.getProperty("baseUrl", "");
        // Computed once so epgDataUrl can fall back to it: with only baseUrl set to B, epgUrl and
        // epgDataUrl both become B, while setting epgUrl alone to E gives E for both.
        String epgUrl = custom.getProperty("epgUrl", baseUrl);
        this.name = name;
        // Without a default, an absent environment stays null rather than empty.
        this.environment = custom.getProperty("environment");
        // Arguments are positional: the image path, date format and time zone come from the
        // configuration, and every address comes from the properties.
        this.connectionSettings = new PlatformConnectionSettings(
                baseUrl,
                custom.getProperty("secondaryUrl", baseUrl),
                custom.getProperty("baseSecureUrl", baseUrl),
                custom.getProperty("imageBaseUrl", baseUrl),
                text(configuration, SDP_CONN_IMAGEPATH),
                epgUrl,
                custom.getProperty("epgDataUrl", epgUrl),
                text(configuration, SDP_CONN_DATEFORMAT),
                text(configuration, SDP_CONN_DATETIMEZONE));
        this.features = new Features(configuration);
        // parseBoolean is true only for the text true in any letter case; any other value, such as
        // yes, gives false.
        this.settings = new Settings(
                Boolean.parseBoolean(custom.getProperty("limitRatingsToDefault", "false")),
                text(configuration, SDP_CONN_REMOTE_CONTROL_MODE),
                flag(configuration, SDP_CONN_PUSHCHANGESOVERSYNCREMOTECOMMAND),
                new PlatformCacheSettings(
                        number(configuration, SDP_CACHE_TONIGHTSTARTHOUR),
                        number(configuration, SDP_CACHE_NOWINTERVAL),
                        flag(configuration, SDP_CACHE_PVRSELECTIONCACHE_ENABLED),
                        number(configuration, SDP_CACHE_NOWPERIODDURATION),
                        number(configuration, SDP_CACHE_CHANNELGROUPHOURS),
                        number(configuration, SDP_CACHE_CHANNELGROUPOFFSETTIMEHOURS),
                        number(configuration, SDP_CACHE_CHANNELGROUPORIGINHOUR)));
        // The same switch feeds the platform cache settings above, so rememberSelection always
        // matches that cache flag.
        this.pvrSettings = new PvrSettings(flag(configuration, SDP_CACHE_PVRSELECTIONCACHE_ENABLED));
        // Reads the same key as Features.appVersion, so both hold the same text.
        this.appInfo = new AppInfo(text(configuration, IRIS_APPLICATION_VERSION_NAME));
        // Values are trimmed before parsing, so 3 followed by a space reads as 3; non-numeric text
        // throws NumberFormatException, itself an IllegalArgumentException, out of the
        // constructor, and negative counts are not rejected.
        this.cacheSettings = new CacheSettings(
                Integer.parseInt(custom.getProperty("epgPastDays", "1").trim()),
                Integer.parseInt(custom.getProperty("epgFutureDays", "7").trim()));
    }

    private static Properties load(InputStream stream) {
        Properties properties = new Properties();
        if (stream == null) return properties;
        // The inner finally closes the stream whether loading succeeds or fails; an IOException
        // from loading or from closing is caught by the outer block and rethrown with the original
        // as its cause.
        try {
            try {
                properties.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable platform configuration", e);
        }
        return properties;
    }

    private static String text(IrisDefaultConfiguration<?> configuration, IrisPlatformConfigurationKey key) {
        // A null configuration and a missing key both give null; anything else is turned into
        // text, so a stored 5 becomes the string 5.
        Object value = configuration == null ? null : configuration.get(key);
        return value == null ? null : value.toString();
    }

    private static int number(IrisDefaultConfiguration<?> configuration, IrisPlatformConfigurationKey key) {
        Object value = configuration == null ? null : configuration.get(key);
        // Only Number values count, and intValue truncates, so 2.7 gives 2; a missing key or a
        // string such as 5 gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static boolean flag(IrisDefaultConfiguration<?> configuration, IrisPlatformConfigurationKey key) {
        Object value = configuration == null ? null : configuration.get(key);
        // Only a Boolean true counts; a missing key, a null value or the string true all give
        // false.
        return Boolean.TRUE.equals(value);
    }

    /**
     * The app's name and version and which platform services are on.
     */
    public static final class Features {
        public final String appVersion;
        public final String appName;
        public final boolean channelsEnabled;
        public final boolean genresEnabled;
        public final boolean contentEnabled;
        public final boolean epgEnabled;
        public final boolean recordingsEnabled;
        public final boolean devicesEnabled;
        public final boolean purchasesEnabled;
        public final boolean bookmarksEnabled;
        public final boolean compatibilityEnabled;
        public final boolean playablesEnabled;
        public final boolean subscriptionsEnabled;
        public final boolean concurrencyEnabled;
        public final boolean errorMessagesEnabled;
        public final boolean operatorInvoiceEnabled;
        public final boolean mosaicsEnabled;
        public final boolean vouchersEnabled;
        public final boolean downloadsEnabled;
        public final boolean deepLinksEnabled;
        public final boolean virtualChannelsEnabled;
        public final boolean parentalControlEnabled;

        /**
         * Every field is read once here; with a null configuration both names are null and every
         * switch is false.
         */
        Features(IrisDefaultConfiguration<?> c) {
            appVersion = text(c, IRIS_APPLICATION_VERSION_NAME);
            appName = text(c, APP_NAME);
            channelsEnabled = flag(c, SDP_GENERIC_CHANNELSERVICE_ENABLED);
            genresEnabled = flag(c, SDP_GENERIC_GENRESERVICE_ENABLED);
            contentEnabled = flag(c, SDP_GENERIC_CONTENTSERVICE_ENABLED);
            epgEnabled = flag(c, SDP_GENERIC_EVENTSERVICE_ENABLED);
            recordingsEnabled = flag(c, SDP_GENERIC_RECORDINGSERVICE_ENABLED);
            devicesEnabled = flag(c, SDP_GENERIC_DEVICESERVICE_ENABLED);
            purchasesEnabled = flag(c, SDP_GENERIC_PURCHASESERVICE_ENABLED);
            bookmarksEnabled = flag(c, SDP_GENERIC_BOOKMARKSERVICE_ENABLED);
            compatibilityEnabled = flag(c, SDP_GENERIC_COMPATIBILITYSERVICE_ENABLED);
            playablesEnabled = flag(c, SDP_GENERIC_PLAYABLESERVICE_ENABLED);
            subscriptionsEnabled = flag(c, SDP_GENERIC_SUBSCRIPTIONSSERVICE_ENABLED);
            concurrencyEnabled = flag(c, SDP_GENERIC_PLAYBACKCONCURRENCYSERVICE_ENABLED);
            errorMessagesEnabled = flag(c, SDP_GENERIC_ERRORMESSAGESSERVICE_ENABLED);
            operatorInvoiceEnabled = flag(c, SDP_GENERIC_OPERATORINVOICESERVICE_ENABLED);
            mosaicsEnabled = flag(c, SDP_GENERIC_MOSAICSERVICE_ENABLED);
            vouchersEnabled = flag(c, SDP_GENERIC_VOUCHERSSERVICE_ENABLED);
            downloadsEnabled = flag(c, SDP_GENERIC_DOWNLOADSERVICE_ENABLED);
            deepLinksEnabled = flag(c, SDP_GENERIC_DEEPLINKSERVICE_ENABLED);
            virtualChannelsEnabled = flag(c, SDP_GENERIC_VIRTUALCHANNELSSERVICE_ENABLED);
            // Unlike the service switches above, this one reads the adult content filter key.
            parentalControlEnabled = flag(c, SDP_GENERIC_ADULTCONTENTFILTER);
        }
    }

    /**
     * connectionMode is "auto", "stb" or "sdp"; remoteSyncEnabled pushes changes to set-top boxes;
     * platformCacheSettings holds the guide's now/tonight and channel-group timings.
     */
    public static final class Settings {
        public final boolean limitRatingsToDefault;
        public final String connectionMode;
        public final boolean remoteSyncEnabled;
        public final PlatformCacheSettings platformCacheSettings;

        /**
         * Package-private, so only code in this package, such as the IrisPlatform constructor,
         * builds it.
         */
        Settings(boolean limitRatingsToDefault, String connectionMode, boolean remoteSyncEnabled,
                 PlatformCacheSettings platformCacheSettings) {
            this.limitRatingsToDefault = limitRatingsToDefault;
            this.connectionMode = connectionMode;
            this.remoteSyncEnabled = remoteSyncEnabled;
            this.platformCacheSettings = platformCacheSettings;
        }
    }

    /**
     * rememberSelection keeps the chosen recorder across restarts.
     */
    public static final class PvrSettings {
        public final boolean rememberSelection;

        PvrSettings(boolean rememberSelection) {
            this.rememberSelection = rememberSelection;
        }
    }

    public static final class AppInfo {
        public final String version;

        AppInfo(String version) {
            this.version = version;
        }
    }

    /**
     * How many days of guide data before and after today are kept.
     */
    public static final class CacheSettings {
        /**
         * Read from epgPastDays and epgFutureDays in the properties, defaulting to 1 and 7; these
         * are property names, not configuration keys.
         */
        public final int epgPastDays;
        public final int epgFutureDays;

        CacheSettings(int epgPastDays, int epgFutureDays) {
            this.epgPastDays = epgPastDays;
            this.epgFutureDays = epgFutureDays;
        }
    }
}
