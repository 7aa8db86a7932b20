/*
 * Ties each platform configuration constant to the resource name that getKey returns through the
 * ConfigurationKey interface. A lookup with one of these constants therefore reads the resource
 * named by the string in parentheses, not the constant's own name.
 */
package tv.mirada.iris.android.androidinterface.model;

/**
 * Keys of the fixed platform configuration that the app reads from its resources. Each key is the
 * name of the resource its value comes from.
 */
public enum IrisPlatformConfigurationKey implements IrisConfiguration.ConfigurationKey {
    /**
     * The strings are written out, not derived from the constant names, and keep their mixed case.
     * Renaming a constant leaves its key unchanged, while editing a string changes which resource
     * is read.
     */
    SDP_CONN_IMAGEPATH("sdp_conn_ImagePath"),
    SDP_CONN_ISIMAGEHTTPS("sdp_conn_isImageHTTPs"),
    SDP_CONN_DATEFORMAT("sdp_conn_DateFormat"),
    SDP_CONN_DATEFORMATACCURATED("sdp_conn_DateFormatAccurated"),
    SDP_CONN_DATETIMEZONE("sdp_conn_DateTimeZone"),
    SDP_CONN_ISREMOTECONTROLHTTPS("sdp_conn_isRemoteControlHTTPs"),
    SDP_CONN_REMOTE_CONTROL_MODE("sdp_conn_remote_control_mode"),
    SDP_CONN_PUSHCHANGESOVERSYNCREMOTECOMMAND("sdp_conn_pushChangesOverSyncRemoteCommand"),
    SDP_CACHE_TONIGHTSTARTHOUR("sdp_cache_TonightStartHour"),
    SDP_CACHE_NOWINTERVAL("sdp_cache_NowInterval"),
    SDP_CACHE_NOWPERIODDURATION("sdp_cache_NowPeriodDuration"),
    SDP_CACHE_CHANNELGROUPHOURS("sdp_cache_ChannelGroupHours"),
    SDP_CACHE_CHANNELGROUPOFFSETTIMEHOURS("sdp_cache_ChannelGroupOffsetTimeHours"),
    SDP_CACHE_CHANNELGROUPORIGINHOUR("sdp_cache_channelGroupOriginHour"),
    SDP_CACHE_PVRSELECTIONCACHE_ENABLED("sdp_cache_PvrSelectionCacheEnabled"),
    SHARE_MICRO_SERVICE_PATH("share_micro_service_path"),
    SHARE_MICRO_SERVICE_METHOD("share_micro_service_method"),
    TIME_PERIOD_ADD_NOW("time_period_add_now"),
    TIME_PERIOD_ADD_TONIGHT("time_period_add_tonight"),
    SDP_GENERIC_ADULTCONTENTFILTER("sdp_generic_adultContentFilter"),
    SDP_GENERIC_CHANNELSERVICE_ENABLED("sdp_generic_channelServiceEnabled"),
    SDP_GENERIC_GENRESERVICE_ENABLED("sdp_generic_genreServiceEnabled"),
    SDP_GENERIC_CONTENTSERVICE_ENABLED("sdp_generic_contentServiceEnabled"),
    SDP_GENERIC_EVENTSERVICE_ENABLED("sdp_generic_eventServiceEnabled"),
    SDP_GENERIC_RECORDINGSERVICE_ENABLED("sdp_generic_recordingServiceEnabled"),
    SDP_GENERIC_DEVICESERVICE_ENABLED("sdp_generic_deviceServiceEnabled"),
    SDP_GENERIC_PURCHASESERVICE_ENABLED("sdp_generic_purchaseServiceEnabled"),
    SDP_GENERIC_BOOKMARKSERVICE_ENABLED("sdp_generic_bookmarkServiceEnabled"),
    SDP_GENERIC_COMPATIBILITYSERVICE_ENABLED("sdp_generic_compatibilityServiceEnabled"),
    SDP_GENERIC_PLAYABLESERVICE_ENABLED("sdp_generic_playableServiceEnabled"),
    SDP_GENERIC_SUBSCRIPTIONSSERVICE_ENABLED("sdp_generic_subscriptionsServiceEnabled"),
    SDP_GENERIC_PLAYBACKCONCURRENCYSERVICE_ENABLED("sdp_generic_playbackConcurrencyServiceEnabled"),
    SDP_GENERIC_ERRORMESSAGESSERVICE_ENABLED("sdp_generic_errorMessagesServiceEnabled"),
    SDP_GENERIC_OPERATORINVOICESERVICE_ENABLED("sdp_generic_operatorInvoiceServiceEnabled"),
    SDP_GENERIC_MOSAICSERVICE_ENABLED("sdp_generic_mosaicServiceEnabled"),
    SDP_GENERIC_VOUCHERSSERVICE_ENABLED("sdp_generic_vouchersServiceEnabled"),
    SDP_GENERIC_DOWNLOADSERVICE_ENABLED("sdp_generic_downloadServiceEnabled"),
    SDP_GENERIC_DEEPLINKSERVICE_ENABLED("sdp_generic_deepLinkServiceEnabled"),
    SDP_GENERIC_VIRTUALCHANNELSSERVICE_ENABLED("sdp_generic_virtualChannelsServiceEnabled"),
    BRAND_NAME("brand_name"),
    IRIS_APPLICATION_VERSION_NAME("iris_application_version_name"),
    /**
     * The only constructor takes a key string, so each new constant needs one.
     */
    APP_NAME("app_name");

    /**
     * Set once per constant when the enum is initialized and never changed afterwards.
     */
    private final String key;

    /**
     * Enum constructors are implicitly private and run only for the constants declared above.
     */
    IrisPlatformConfigurationKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored string rather than name(), so APP_NAME gives "app_name", not "APP_NAME".
     */
    @Override
    public String getKey() {
        return key;
    }
}
