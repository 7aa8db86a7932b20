package tv.mirada.iris.android.androidinterface.comms.bootstrap

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.BootstrapConfig
import tv.mirada.iris.android.androidinterface.service.BootstrapService
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapApiClient
import tv.mirada.iris.android.bootstrap.comms.bootstrap.BootstrapError
import tv.mirada.iris.android.bootstrap.model.BootstrapData
import tv.mirada.iris.android.bootstrap.service.BaseBootstrapService
import tv.mirada.iris.android.bootstrap.service.BootstrapStorageSecureSettingImpl

/**
 * Bootstrap data source of the platform services: fetching goes through BaseBootstrapService,
 * which also stores valid data in the secure settings, and the stored data is the cache and the
 * fallback. Results carry a BootstrapConfig as their data.
 */
class BootstrapDatasourceImpl(
    apiClient: BootstrapApiClient,
    private val storage: BootstrapStorageSecureSettingImpl
) : BootstrapService.DataSource {

    private val bootstrapService = BaseBootstrapService(apiClient, storage)

    override fun readCachedBootstrap(): BootstrapConfig? = storage.get()?.toBootstrapConfig()

    override fun fetchRemoteBootstrap() =
        bootstrapService.loadBootstrap().let { result ->
            val data = result.bootstrapData
            if (data != null) Result(null, data.toBootstrapConfig()) else Result(result.error, null)
        }

    /**
     * The stored bootstrap, or NOT_DATA when nothing usable is stored.
     */
    override fun fetchBootstrapFallback() =
        readCachedBootstrap()?.let { Result(null, it) } ?: Result(BootstrapError.NOT_DATA, null)

    override fun remove() {
        storage.remove()
    }

    /**
     * The platform URL is the bootstrap's baseUrl; the device type is read from its settings.
     */
    private fun BootstrapData.toBootstrapConfig() =
        BootstrapConfig(baseUrl, getTypedValue(String::class.java, "deviceType", null) as String?)
}
