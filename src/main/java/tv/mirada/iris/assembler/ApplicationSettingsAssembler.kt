/*
 * Builds the two configuration maps that the app hands to the Iris platform layer.
 * createMetrixConfiguration resolves an environment name, picks development or commercial Metrix
 * options for it, and wraps the stream, app, region and key values in an IrisDefaultConfiguration.
 * createPlatformConfiguration reads a fixed set of string, boolean and integer values from the
 * app's Android resources and wraps them the same way. Neither method keeps state between calls,
 * so they can be called in any order.
 */
package tv.mirada.iris.assembler

import android.content.Context

import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.IrisDefaultConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisPlatformConfigurationKey
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.metrix.MetrixEnvironmentData
import tv.mirada.iris.metrix.MetrixOptions
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * Kotlin singleton with no fields, so each method depends only on its argument and on global state
 * it reads, such as the platform environment and stored preferences.
 */
object ApplicationSettingsAssembler {

    /**
     * Creates the app Configuration for the Metrix library,
     * based on the provided options.
     *
     * @param environment The target environment.
     */
    fun createMetrixConfiguration(environment: String?): IrisDefaultConfiguration<*> {
        // Falls back from the argument to the platform's environment, then to "commercial". For
        // example, a null argument with no platform set yields "commercial", which takes the
        // commercial branch below.
        val env = environment ?: AndroidIrisInterface.irisPlatform?.environment ?: "commercial"

        // Create data based on the environment.
        val metrixEnvironmentData = MetrixEnvironmentData(env)

        // Data to be used.
        val data: MetrixOptions = if (env.contains("commercial")) {
            // For commercial environments, get whether the developers account has been selected.
            val choseDeveloperAccount = !env.contains("commercial")
            // This branch is reached only when env contains "commercial", so choseDeveloperAccount
            // is always false here and is passed as the third argument of the preference lookup
            // under "pref_use_metrix_dev_account" in "iris-client-prefs".
            val useDevelopersAccount = AppConfig.preferencesManager.getBoolean("iris-client-prefs", "pref_use_metrix_dev_account", choseDeveloperAccount)
            // Because choseDeveloperAccount is false in this branch, only the preference result
            // decides: true selects development options, false selects commercial ones.
            if (useDevelopersAccount || choseDeveloperAccount) {
                metrixEnvironmentData.developmentOptions()
            } else {
                // Reached only when the stored preference lookup returns false.
                metrixEnvironmentData.commercialOptions()
            }
        } else {
            // Any environment whose name lacks the substring "commercial" uses development options
            // and never consults the preference. The check is case-sensitive, so "Commercial" also
            // lands here.
            metrixEnvironmentData.developmentOptions()
        }

        // Construct a IrisFixedConfiguration with the data above
        val irisFixedConfigurationData = mapOf(
            IrisFixedConfigurationKey.METRIX_STREAM_NAME to data.streamName,
            IrisFixedConfigurationKey.METRIX_APP_NAME to data.appName,
            IrisFixedConfigurationKey.METRIX_REGION to data.region,
            IrisFixedConfigurationKey.METRIX_ACCESS_KEY to data.accessKey,
            IrisFixedConfigurationKey.METRIX_SECRET_KEY to data.secretKey)
        // The map has exactly five entries, one for each Metrix option field read from the chosen
        // MetrixOptions.
        return IrisDefaultConfiguration(irisFixedConfigurationData)
    }

    /**
     * Each value comes from the app's compiled resources, so it can vary by resource qualifier
     * without code changes. Resources.getString, getBoolean and getInteger throw
     * Resources.NotFoundException when an id has no value of the matching type.
     */
    fun createPlatformConfiguration(context: Context): IrisDefaultConfiguration<*> {
        // let is inline, so the return inside the lambda exits createPlatformConfiguration itself,
        // and the outer return never receives a lambda result value.
        return context.resources.let { res ->
            val irisFixedConfigurationData = mapOf(
                IrisPlatformConfigurationKey.SDP_CONN_IMAGEPATH to res.getString(R.string.sdp_conn_ImagePath),
                IrisPlatformConfigurationKey.SDP_CONN_ISIMAGEHTTPS to res.getBoolean(R.bool.sdp_conn_isImageHTTPs),
                IrisPlatformConfigurationKey.SDP_CONN_DATEFORMAT to res.getString(R.string.sdp_conn_DateFormat),
                IrisPlatformConfigurationKey.SDP_CONN_DATEFORMATACCURATED to res.getString(R.string.sdp_conn_DateFormatAccurated),
                IrisPlatformConfigurationKey.SDP_CONN_DATETIMEZONE to res.getString(R.string.sdp_conn_DateTimeZone),
                IrisPlatformConfigurationKey.SDP_CACHE_TONIGHTSTARTHOUR to res.getInteger(R.integer.sdp_cache_TonightStartHour),
                IrisPlatformConfigurationKey.SDP_CACHE_NOWINTERVAL to res.getInteger(R.integer.sdp_cache_NowInterval),
                IrisPlatformConfigurationKey.SDP_CACHE_NOWPERIODDURATION to res.getInteger(R.integer.sdp_cache_NowPeriodDuration),
                IrisPlatformConfigurationKey.SDP_CACHE_CHANNELGROUPHOURS to res.getInteger(R.integer.sdp_cache_ChannelGroupHours),
                IrisPlatformConfigurationKey.SDP_CACHE_CHANNELGROUPOFFSETTIMEHOURS to res.getInteger(R.integer.sdp_cache_ChannelGroupOffsetTimeHours),
                IrisPlatformConfigurationKey.SDP_CACHE_CHANNELGROUPORIGINHOUR to res.getInteger(R.integer.sdp_cache_channelGroupOriginHour),
                IrisPlatformConfigurationKey.SDP_CACHE_PVRSELECTIONCACHE_ENABLED to res.getBoolean(R.bool.sdp_cache_PvrSelectionCacheEnabled),
                IrisPlatformConfigurationKey.SHARE_MICRO_SERVICE_PATH to res.getString(R.string.share_micro_service_path),
                IrisPlatformConfigurationKey.SHARE_MICRO_SERVICE_METHOD to res.getString(R.string.share_micro_service_method),
                IrisPlatformConfigurationKey.SDP_GENERIC_ADULTCONTENTFILTER to res.getBoolean(R.bool.sdp_generic_adultContentFilter),
                IrisPlatformConfigurationKey.SDP_CONN_ISREMOTECONTROLHTTPS to res.getBoolean(R.bool.sdp_conn_isRemoteControlHTTPs),
                IrisPlatformConfigurationKey.SDP_CONN_REMOTE_CONTROL_MODE to res.getString(R.string.sdp_conn_remote_control_mode),
                IrisPlatformConfigurationKey.SDP_CONN_PUSHCHANGESOVERSYNCREMOTECOMMAND to res.getBoolean(R.bool.sdp_conn_pushChangesOverSyncRemoteCommand),
                IrisPlatformConfigurationKey.TIME_PERIOD_ADD_NOW to res.getBoolean(R.bool.time_period_add_now),
                IrisPlatformConfigurationKey.TIME_PERIOD_ADD_TONIGHT to res.getBoolean(R.bool.time_period_add_tonight),
                IrisPlatformConfigurationKey.SDP_GENERIC_CHANNELSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_channelServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_GENRESERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_genreServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_CONTENTSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_contentServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_EVENTSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_eventServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_RECORDINGSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_recordingServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_DEVICESERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_deviceServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_PURCHASESERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_purchaseServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_BOOKMARKSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_bookmarkServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_COMPATIBILITYSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_compatibilityServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_PLAYABLESERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_playableServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_SUBSCRIPTIONSSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_subscriptionsServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_PLAYBACKCONCURRENCYSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_playbackConcurrencyServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_ERRORMESSAGESSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_errorMessagesServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_OPERATORINVOICESERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_operatorInvoiceServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_MOSAICSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_mosaicServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_VOUCHERSSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_vouchersServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_DOWNLOADSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_downloadServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_DEEPLINKSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_deepLinkServiceEnabled),
                IrisPlatformConfigurationKey.SDP_GENERIC_VIRTUALCHANNELSSERVICE_ENABLED to res.getBoolean(R.bool.sdp_generic_virtualChannelsServiceEnabled),
                IrisPlatformConfigurationKey.BRAND_NAME to res.getString(R.string.brand_name),
                IrisPlatformConfigurationKey.IRIS_APPLICATION_VERSION_NAME to res.getString(R.string.iris_application_version_name),
                IrisPlatformConfigurationKey.APP_NAME to res.getString(R.string.app_name),
                IrisDynamicConfigurationKey.EPG_FUTURE_DAYS to res.getInteger(R.integer.epg_future_days),
                IrisDynamicConfigurationKey.POOLING_RATE to res.getInteger(R.integer.polling_rate),
                IrisDynamicConfigurationKey.PUSH_ENABLED to res.getBoolean(R.bool.push_enabled),
                IrisDynamicConfigurationKey.TVADS_VIDEO_AUTOPLAY_ENABLED to res.getBoolean(R.bool.tvads_video_autoplay_enabled))

            // The map mixes IrisPlatformConfigurationKey and IrisDynamicConfigurationKey keys with
            // String, Boolean and Int values. If two entries ever shared a key, mapOf would keep
            // only the last one.
            return IrisDefaultConfiguration(irisFixedConfigurationData)
        }
    }
}
