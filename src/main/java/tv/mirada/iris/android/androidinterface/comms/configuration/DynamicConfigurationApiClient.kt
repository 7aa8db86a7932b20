package tv.mirada.iris.android.androidinterface.comms.configuration

import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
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
}
