package tv.mirada.iris.android.androidinterface.model;

/**
 * Keys of the configuration served by the dynamic configuration service. Each key is the name of
 * its entry in the served configuration once nested objects are flattened into dotted names.
 */
public enum IrisDynamicConfigurationKey implements IrisConfiguration.ConfigurationKey {
    DYNAMIC_SERVICE_VERSION("version"),
    POOLING_RATE("polling.rate"),
    PUSH_ENABLED("push.enabled"),
    EPG_FUTURE_DAYS("epg.futureDays"),
    EPG_RETRO_EPG_DAYS("epg.retroEpgDays"),
    EXTENDED_INFO_AUTOPLAY_TRAILED("extendedInfo.autoplayTrailer"),
    EXTENDED_INFO_TRAILER_DELAY_SEC("extendedInfo.trailerDelaySec"),
    METRIX_NAVIGATIONALS_ENABLED("metrix.navigationals.enabled"),
    METRIX_NAVIGATIONALS_INTRASCREEN_ENABLED("metrix.navigationals.intrascreen.enabled"),
    TVADS_VIDEO_AUTOPLAY_ENABLED("tvads.video.autoplay.enabled");

    private final String key;

    IrisDynamicConfigurationKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
