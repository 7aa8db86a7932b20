package tv.mirada.iris.android.androidinterface.comms.configuration

import tv.mirada.iris.android.androidinterface.model.ConfigurationData
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.utilities.NavigableJson
import unnamed.ValueProvider

/**
 * Keeps a Retrofit service built against the current base URL. The service stays null while the
 * factory cannot build one.
 */
class DynamicConfigurationApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    @Suppress("UNUSED_PARAMETER") valueProvider: ValueProvider
) : DynamicConfigurationService.ConfigurationDataSource {

    @Volatile
    private var retrofitService: DynamicConfigurationRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as DynamicConfigurationRetrofitService?
    }

    /**
     * The [target]'s configuration as served for the module summary's [md5]; null without a
     * service, on a failed request, or when the server can't be reached or its reply be read.
     */
    fun fetchConfiguration(target: String, md5: String): ConfigurationData? = try {
        retrofitService?.getConfiguration(target, md5)?.execute()?.takeIf { it.isSuccessful }?.body()?.let {
            ConfigurationData(
                NavigableJson.Builder().apply { map = it["config"] as? Map<*, *> }.build(),
                it["version"]?.toString(),
                it["region"]?.toString()
            )
        }
    } catch (e: Exception) {
        null
    }
}
