/*
 * Holds the current SegmentationData and a loaded flag, both volatile, which getSegmentsForPage,
 * adsKey and isLoaded read. loadFromCache restores data from the serializer, or else asks the
 * polling updater for the SEGMENTATION key. update hands a changed SEGMENTATION module to a
 * ModuleUpdateTask on the executor. Clearing resets data to an empty placeholder, deletes the
 * cache entry and re-requests the key; it runs on session removal and before each refresh.
 * setPollingService must run before loadFromCache, clearSegments or refresh, since
 * dataSourceUpdater is lateinit.
 */
package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.Executor
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.segmentation.SegmentationApiClient
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.SegmentationData
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import unnamed.ModuleUpdateTask
import unnamed.PurchaseRefreshTask

/**
 * Provides segmentation data, which includes the ads key.
 */
class SegmentationService(dataSource: SegmentationApiClient, serializer: SegmentationDataSerializer, executor: BackgroundTasksService) :
        Service("SegmentationService"),
        UserSessionBasedService,
        RetrofitService,
        SegmentationProvider,
        DataSourceObserver {

    interface SegmentationDataSource : RetrofitService, UserSessionBasedService {

        fun fetchSegmentationData(): Result<*, *>
    }

    val dataSource: SegmentationDataSource
    val serializer: Serializer<SegmentationData>
    val executor: Executor

    lateinit var dataSourceUpdater: DataSourceUpdater<*>

    /**
     * Placeholder with version -1, empty maps and a null profileId; clearSegments restores the
     * same value.
     */
    @Volatile
    var data: SegmentationData = SegmentationData(-1, mapOf(), mapOf(), null, mapOf())
    @Volatile
    var loaded = false

    init {
        this.dataSource = dataSource
        this.serializer = serializer
        this.executor = executor
    }

    override fun loadFromCache() {

        // A missing cache entry yields null here and sends control to the warning branch.
        val cached = serializer.read(CACHE_KEY) as SegmentationData?

        if (cached != null) {
            data = cached
            loaded = true
            executor.execute(PurchaseRefreshTask(this, 7))
        } else {
            Logger.warning(SERVICE_NAME, "Segments information could not be read from cache")
            dataSourceUpdater.updateKey(SEGMENTATION)
        }
    }

    /**
     * Clears the segments and refreshes them in the background.
     */
    fun refresh() {
        clearSegments()
        executor.execute(PurchaseRefreshTask(this, 7))
    }

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
        clearSegments()
    }

    fun clearSegments() {
        Logger.info(SERVICE_NAME, "Clear segments data")
        data = SegmentationData(-1, mapOf(), mapOf(), null, mapOf())
        loaded = false
        dataSourceUpdater.updateKey(SEGMENTATION)
        serializer.delete(CACHE_KEY)
    }

    override fun update(updatedModules: Map<*, *>) {
        // Only the SEGMENTATION entry is acted on, and its value must be a Module or the cast
        // throws.
        updatedModules[SEGMENTATION]
                ?.let {
                    val updated = it as Module
                    executor.execute(ModuleUpdateTask(this, updated, 7))
                }
    }

    override fun getSubscribedKeys(): Set<String> =
        setOf(SEGMENTATION)

    override fun getSegmentsForPage(pageId: String): String? {
        // An unknown pageId gives null, and a stored value that is not a String makes the cast
        // throw.
        return data.segmentsForPageIds[pageId] as String?
    }

    override val isLoaded: Boolean
        get() = this.loaded

    override val adsKey: String?
        get() = data.variables[ADS_KEY] as String?

    override fun onUserLoggedIn(user: User?) {
        dataSource.onUserLoggedIn(user)
    }

    override fun setPollingService(updater: UnifiedPollingService) {
        this.dataSourceUpdater = updater
    }

    override fun onProfileChanged(profile: Profile?) {
        dataSource.onProfileChanged(profile)
        // Two nulls count as a match, so no refresh happens. Example: after clearSegments
        // profileId is null, so switching to a profile with id p1 triggers refresh, while a null
        // profile does not.
        if (profile?.id != data.profileId) {
            refresh()
        }
    }

    override fun setBaseUrl(baseUrl: String?) {
        dataSource.setBaseUrl(baseUrl)
    }

    companion object {

        private const val CACHE_KEY = "segmentation.data"

        private const val SEGMENTATION = "SEGMENTATION"

        private const val ADS_KEY = "adsKey"

        private const val SERVICE_NAME = "SegmentationService"
    }
}
