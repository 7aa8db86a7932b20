/*
 * Keeps one target's dynamic configuration in a state flow and serves typed lookups that fall back
 * on a default configuration. A saved copy is reloaded by restoreConfiguration. When version info
 * reports a module under this target's cache key, a fetch runs on the executor; it only starts
 * after a login with a non-empty user id. derivedConfigurationFlow overlays the fetched values on
 * the defaults, and every getter reads that merged map. The login fields are guarded by the
 * instance lock, which onModulesUpdated also takes.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.mirada.iris.android.androidinterface.comms.configuration.DynamicConfigurationApiClient
import tv.mirada.iris.android.androidinterface.model.ConfigurationData
import tv.mirada.iris.android.androidinterface.model.IrisConfiguration
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.ConfigurationDataSerializer
import tv.mirada.iris.android.utilities.NavigableJson
import tv.mirada.iris.android.utilities.derive
import tv.mirada.iris.android.utilities.flatten
import unnamed.PresenterIndexedRunnable

class DynamicConfigurationService(
    private val target: String,
    private val serializer: ConfigurationDataSerializer,
    private val apiClient: DynamicConfigurationApiClient,
    executor: ScheduledThreadPoolExecutor,
    private val defaultConfiguration: IrisConfiguration
) : Service("DynamicConfigurationService", 0),
    RetrofitService, VersionInfoDataSourceObserver, UserSessionBasedService,
    ConfigurationProvider<IrisDynamicConfigurationKey>, IrisConfiguration {

    /**
     * Only execute is called, so the scheduled pool is held as a plain Executor.
     */
    private val executor: Executor = executor

    /**
     * For example, target "stb" gives "config_stb". The same key picks the module in
     * onModulesUpdated, goes to the updater and is the only subscribed key.
     */
    private val cacheKey = "config_$target"

    companion object {
        /**
         * The same file name is used for restore, reset and save, so they all act on one stored
         * copy.
         */
        private const val configurationFile = "configuration.data"

        private val defaultData = ConfigurationData(NavigableJson.EMPTY, "", "")
    }

    interface ConfigurationDataSource : RetrofitService

    /**
     * Holds defaultData until a restore or a successful fetch replaces it.
     */
    private val configurationState = MutableStateFlow(defaultData)
    val configurationFlow = configurationState.asStateFlow()

    private var userId = ""
    private var userLoggedIn = false
    /**
     * Calls made before setUpdater go to this NullDataSourceUpdater, not to a VersionInfoService.
     */
    private var updater: DataSourceUpdater<*> = NullDataSourceUpdater<Any?>()

    override fun restoreConfiguration() {
        val configurationData: ConfigurationData? =
            serializer.load(configurationFile)
        // A missing or unreadable saved copy goes through the full reset, which also deletes the
        // file and passes the key to the updater.
        if (configurationData != null) {
            configurationState.value = configurationData
        } else {
            resetConfiguration()
        }
    }

    override fun resetConfiguration() {
        // State is reset first, so collectors see the defaults even if the delete or the updater
        // call fails.
        configurationState.value = defaultData
        serializer.delete(configurationFile)
        updater.updateKey(cacheKey)
    }

    override fun onUserSessionRemoved() {
    }

    override fun onUserLoggedIn(user: User) {
        // Both fields change under the same lock that onModulesUpdated reads them under, so it
        // never sees one without the other. A null user id is stored as "".
        synchronized(this) {
            userLoggedIn = true
            userId = user.id ?: ""
        }
    }

    override fun setBaseUrl(baseUrl: String) {
        apiClient.setBaseUrl(baseUrl)
    }

    override fun setUpdater(updater: VersionInfoService) {
        this.updater = updater
    }

    override fun onModulesUpdated(updatedModules: Map<String, Module>) {
        synchronized(this) {
            if (!userLoggedIn || userId == "") {
                return
            }
            // Modules under other keys, and this key's module without an md5, start no fetch.
            updatedModules[cacheKey]?.let { module ->
                module.md5?.let {
                    executor.execute(PresenterIndexedRunnable(this, module, 28))
                }
            }
        }
    }

    /**
     * Fetches this target's configuration for its changed [module] (run on the executor by
     * onModulesUpdated): publishes it, saves it where restoreConfiguration reads it, records the
     * module with the updater and notifies the listeners. A failed fetch changes nothing.
     */
    internal fun fetchConfiguration(module: Module) {
        val configurationData = apiClient.fetchConfiguration(target, module.md5 ?: return) ?: return
        configurationState.value = configurationData
        serializer.save(configurationData, configurationFile)
        updater.updateModule(cacheKey, module)
        notifyUpdate()
    }

    override fun onDataChanged(dataKey: String, dataValue: String) {
    }

    override fun onProfileChanged(profile: Profile) {
    }

    override fun notifyUpdate() {
        postNotification(ServiceNotification(this, 110))
    }

    // Default configuration overlaid with the stored values whose keys are known dynamic configuration keys
    @Suppress("UNCHECKED_CAST")
    val derivedConfigurationFlow
        get() =
            configurationFlow.derive { config ->
                val irisDynamicConfigurationKeys = IrisDynamicConfigurationKey.values()
                val defaults = defaultConfiguration.configurationMap
                val json = config.values
                // The stored content must be a map with string keys, or the cast fails.
                val flattened = (json.content as Map<String, Any>).flatten()
                // Each derivation also writes the flattened entries into the published values
                // object.
                json.flatValues.putAll(flattened)
                // Flattened keys that match no dynamic configuration key are dropped. For matches,
                // the right-hand value replaces the default; for example, a default of false under
                // key K becomes true if the fetched data has true under K's key.
                defaults + flattened.filter {
                    irisDynamicConfigurationKeys.any { configurationKey ->
                        configurationKey.key == it.key
                    }
                }.mapKeys { entry -> irisDynamicConfigurationKeys.first { it.key == entry.key } }
            }

    @Suppress("UNCHECKED_CAST")
    override val configurationMap: Map<IrisDynamicConfigurationKey, Any?>
        get() =
            derivedConfigurationFlow.value as Map<IrisDynamicConfigurationKey, Any?>

    override fun hasConfiguration(key: IrisDynamicConfigurationKey): Boolean =
        configurationMap.getBoolean(key)

    override fun getConfigurationInt(key: IrisDynamicConfigurationKey): Int {
        // If the key is absent or its value is not a Number, the cast throws. A Double of 2.7
        // becomes 2.
        return (configurationMap[key] as Number).toInt()
    }

    override fun getConfigurationString(key: IrisDynamicConfigurationKey): String {
        // If the key is absent or its value is not a String, the cast throws.
        return configurationMap[key] as String
    }

    override fun getConfigurationList(key: IrisDynamicConfigurationKey): List<*> {
        // If the key is absent or its value is not a List, the cast throws.
        return configurationMap[key] as List<*>
    }

    override fun getSubscribedKeys(): Set<String> {
        return setOf(cacheKey)
    }
}
