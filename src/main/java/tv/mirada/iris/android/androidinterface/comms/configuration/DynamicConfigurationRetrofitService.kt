package tv.mirada.iris.android.androidinterface.comms.configuration

/**
 * Retrofit service of the dynamic configuration client. No request is made through it yet.
 */
interface DynamicConfigurationRetrofitService
