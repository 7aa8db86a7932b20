/*
 * Serves the external apps list from an in-memory cache backed by a file, fetching from the data
 * source when nothing is cached. A fetch is cached only after the serializer writes it to
 * FILENAME; a failed write gives CACHE_ERROR and leaves the cache unchanged. loadFromCache
 * restores the list in the service's scope; if nothing loads, it asks the updater to refresh
 * EXTERNAL_APPS and deletes the file. onModulesUpdated fetches a new list for each EXTAPP_CONFIG
 * version, then saves it, caches it and passes the module to the updater. The updater does nothing
 * until setUpdater is called.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.externalapps.ExternalAppsApiClient
import tv.mirada.iris.android.androidinterface.comms.externalapps.ExternalAppsError
import tv.mirada.iris.android.androidinterface.comms.externalapps.ExternalAppsResult
import tv.mirada.iris.android.androidinterface.model.ExternalApp
import tv.mirada.iris.android.androidinterface.model.Module

class ExternalAppsService private constructor(
    private val dataSource: ExternalAppsDataSource,
    private val serializer: ExternalAppsSerializer,
    private val dispatcher: CoroutineDispatcher,
    private val scope: CoroutineScope,
) : Service(SERVICE_NAME), ExternalAppsProvider, RetrofitService, VersionInfoDataSourceObserver {

    // The scope is used for this service's own work
    constructor(dataSource: ExternalAppsApiClient, serializer: ExternalAppsSerializerImpl) : this(
        dataSource,
        serializer,
        Dispatchers.IO,
        CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(SERVICE_NAME + "Coroutine")),
    )

    /**
     * Null until loadFromCache loads a list or a fetch is saved; both the caller's coroutine and
     * the scope write it.
     */
    private var cachedAppList: List<ExternalApp>? = null
    /**
     * A no-op updater, so loadFromCache and onModulesUpdated can call it before setUpdater.
     */
    private var updater: DataSourceUpdater<*> = NullDataSourceUpdater<Any?>()

    override suspend fun getExternalAppsList(): Result<*, *> {
        // Any non-null cached list, even an empty one, is returned with a null error; only null
        // triggers a fetch.
        return cachedAppList?.let { Result(null, it) } ?: fetchExternalAppsList()
    }

    private suspend fun fetchExternalAppsList(): Result<*, *> {
        return try {
            // fetchRatings is not suspending, so it runs on the dispatcher (IO by default), with a
            // null version.
            val response = withContext(dispatcher) { dataSource.fetchRatings(null) }
            if (response.isSuccess()) {
                // If a successful response had null data, the exception is caught below and
                // becomes GENERIC_ERROR.
                val list = response.data!!
                val saved = serializer.save(list, FILENAME)
                if (saved) {
                    cachedAppList = list
                }
                // Failed responses skip this block and are returned unchanged.
                if (!saved) return Result(ExternalAppsError.CACHE_ERROR, null)
            }

            response
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // Any exception, including one from save, becomes a GENERIC_ERROR result carrying the
            // throwable.
            Result(-1, -1, ExternalAppsError.GENERIC_ERROR, null, throwable)
        }
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    override fun loadFromCache() {
        scope.launch {
            // The loaded value replaces the cache even when it is null.
            cachedAppList = withContext(dispatcher) {
                serializer.load(FILENAME)
            }
            if (cachedAppList == null) {
                updater.updateKey(EXTERNAL_APPS_KEY)
                serializer.delete(FILENAME)
            }
        }
    }

    override fun getSubscribedKeys(): Set<String> {
        // Only changes to EXTAPP_CONFIG are delivered here.
        return setOf(EXTAPP_CONFIG)
    }

    override fun onModulesUpdated(updatedModules: Map<String, Module?>) {
        // Nothing happens when the module is missing, null, or has no version.
        val config = updatedModules[EXTAPP_CONFIG] ?: return
        val version = config.version ?: return
        scope.launch {
            // The scope already runs on IO, so no withContext is needed here.
            val response = dataSource.fetchRatings(version)
            if (response.error != null) {
                Logger.error(TAG, "Error with 'extappconfig/ratings': ${response.error}")
            } else {
                // A response with neither error nor data ends the coroutine quietly.
                val list = response.data ?: return@launch
                val saved = serializer.save(list, FILENAME)
                // The module is handed to the updater only after the file write succeeds.
                // cachedAppList is replaced with the new list once it is saved.
                if (saved) {
                    cachedAppList = list
                    Logger.info(TAG, "Saved new config from VI: ${response.data}")
                    updater.updateModule(EXTAPP_CONFIG, config)
                } else {
                    Logger.error(TAG, "Error saving config from VI")
                }
            }
        }
    }

    override fun setUpdater(updater: VersionInfoService) {
        this.updater = updater
    }

    override fun onDataChanged(key: String, value: String) {
        // do nothing
    }

    /**
     * fetchRatings takes a config version, or null for an unversioned fetch.
     */
    interface ExternalAppsDataSource : RetrofitService {
        fun fetchRatings(version: String?): ExternalAppsResult
    }

    companion object {
        private const val SERVICE_NAME = "ExternalAppsService"
        private const val EXTERNAL_APPS_KEY = "EXTERNAL_APPS"
        private const val EXTAPP_CONFIG = "EXTAPP_CONFIG"
        private const val FILENAME = "ExternalApps.Ratings"
        private const val TAG = "ExternalAppsService"
    }
}
