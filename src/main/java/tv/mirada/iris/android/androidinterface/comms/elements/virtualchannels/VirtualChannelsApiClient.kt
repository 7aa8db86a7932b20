package tv.mirada.iris.android.androidinterface.comms.elements.virtualchannels

import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.PartitionProvider
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.VirtualChannelsService

/**
 * Data source behind VirtualChannelsService, which delegates its session and base URL handling
 * here. It keeps a Retrofit service built against the current base URL; the session callbacks
 * have nothing to update, as no request is made yet.
 */
@Suppress("UNUSED_PARAMETER")
class VirtualChannelsApiClient(
    private val serviceFactory: RetrofitServiceFactory,
    target: String,
    languageProvider: Iso3CodeLanguageProviderImpl,
    partitionProvider: PartitionProvider,
    connectionSettings: PlatformConnectionSettings
) : VirtualChannelsService.VirtualChannelsDataSource {

    @Volatile
    private var retrofitService: VirtualChannelRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        serviceFactory.baseUrl = baseUrl
        retrofitService = serviceFactory.createService() as VirtualChannelRetrofitService?
    }

    override fun onUserLoggedIn(user: User) {
    }

    override fun onProfileChanged(profile: Profile?) {
    }

    override fun onUserSessionRemoved() {
    }
}
