/*
 * Turns multi-rights playable requests into StreamingPlayable objects by calling the data source.
 * It caches each playable by its requested url and its DrmInfo by drmProvider, so
 * toStreamingPlayable can answer later lookups without a request. Licenses are fetched as a batch
 * by licensesTask once provisioning data arrives, stored in the DrmInfo cache and saved to a file,
 * and loadFromCache reads both persisted files back. Work that touches the files runs on the
 * executor under playablesLock or licensesLock, and direct map access also synchronizes on the
 * cache's map. A serviceLocators module update, clearData and a provisioning error each drop the
 * relevant cache and its file.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.streamlocators.StreamLocatorError
import tv.mirada.iris.android.androidinterface.comms.streamlocators.StreamLocatorsApiClient
import tv.mirada.iris.android.androidinterface.model.AdvertisementInfo
import tv.mirada.iris.android.androidinterface.model.DrmInfo
import tv.mirada.iris.android.androidinterface.model.Module
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayableVideo
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.PlayableAndLicenseData
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.SupportedStreamCombination
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.WrongStreamingPlayable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.serialization.CacheableLicensesSerializer
import tv.mirada.iris.android.androidinterface.service.serialization.CacheablePlayablesSerializer
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculator
import tv.mirada.iris.android.androidinterface.util.BackoffPolicyDelayCalculatorImpl
import tv.mirada.iris.android.androidinterface.util.LruCache
import tv.mirada.iris.domain.DrmInfoHelper
import tv.mirada.iris.domain.DrmInfoHelperImpl

/**
 * Resolves streaming playables through the data source and keeps two LRU caches, each persisted to
 * its own file: playables keyed by url, and DrmInfo keyed by drmProvider. Each cache
 * has its own lock, and direct access to a cache's map is also synchronized on that map.
 */
class PlayableService(
    dataSource: StreamLocatorsApiClient,
    drmInfoHelper: DrmInfoHelperImpl,
    private val segmentationProvider: SegmentationProvider,
    private val playablesStore: CacheablePlayablesSerializer,
    private val licensesStore: CacheableLicensesSerializer,
    backoffCalculator: BackoffPolicyDelayCalculatorImpl,
    executor: BackgroundTasksService
) : Service("PlayableService", 0), PlayableRepository, VersionInfoDataSourceObserver,
    UserSessionBasedService, RetrofitService, ProvisioningDataReceiver {

    /**
     * Every call returns an untyped Result, so callers cast the data themselves: resolvePlayable
     * expects PlayableAndLicenseData, and licensesTask expects a map from drmProvider to DrmInfo.
     */
    interface PlayableDataSource : UserSessionBasedService, RetrofitService {
        fun getOnDemandPlayable(
            drm: String?,
            drmLevel: String?,
            onDemandId: String,
            packaging: String?,
            providerId: String?,
            provisioningData: String?
        ): Result<*, *>

        fun getStreamingPlayable(
            drm: String?,
            drmLevel: String?,
            packaging: String?, provisioningData: String?, channel: String?
        ): Result<*, *>

        /**
         * This is the only suspending call; fetchPlayable forwards to it and turns any throwable
         * into a generic error result.
         */
        suspend fun fetchLicenses(provisioningData: String): Result<*, *>
        fun getPlayableLicenses(provisioningData: String): Result<*, *>
        fun getClearPlayable(packaging: String?, serviceId: String?): Result<*, *>

        fun getLicenseData(provisioningData: String, serviceId: String): Result<*, *>
    }

    /**
     * Set by onDataReceived and onProvisioningError under licensesLock; licensesTask skips
     * fetching while it is null, and fetchPlayable requires it to be non-null.
     */
    var provisioningData: String? = null
    /**
     * The constructor takes concrete types but stores them as these interfaces, so the rest of the
     * class relies only on the interface members.
     */
    private val dataSource: PlayableDataSource = dataSource
    private val drmInfoHelper: DrmInfoHelper = drmInfoHelper
    private val backoffCalculator: BackoffPolicyDelayCalculator = backoffCalculator
    private val executor: MiradaExecutor = executor
    /**
     * Becomes true once the background load has run, even when the file yields nothing, because
     * the flag is set whether or not load returned data.
     */
    var playablesLoaded: Boolean = false
    var licensesLoaded: Boolean = false
    var cacheEnabled: Boolean = false;

    // Updater object is either the VersionInfoService set through setUpdater, or
    // an instance of NullDataSourceUpdater.
    private var dataSourceUpdater: DataSourceUpdater<*> = NullDataSourceUpdater<Any>()

    /**
     * Locks that ensure thread safety when accessing the 2 caches
     * */
    private val playablesLock = Any()
    /**
     * Guards the DrmInfo cache file and the license fetches driven by provisioning data;
     * playablesLock plays the same role for the playable cache.
     */
    private val licensesLock = Any()

    /***
     * The in-memory caches, backed by the persisted files
     */
    private val playableCache = LruCache<String, StreamingPlayable>(1000)
    /**
     * Each cache holds at most the 1000 entries passed to LruCache; keys are playable urls and
     * drmProvider strings.
     */
    private val drmInfoCache = LruCache<String, DrmInfo>(1000)

    /**
     * Fetches the licenses for the current provisioning data, retrying with backoff on failure.
     */
    private val licensesTask = object : BackgroundTask() {
        val tag = "PlayableService"

        override fun run() {
            // When run from onDataReceived or onProvisioningError, the executor thread already
            // holds licensesLock; JVM monitors are reentrant, so this nested synchronized does not
            // block.
            synchronized(licensesLock) {
                log("Running licensesTask, provisioningData=${provisioningData}")
                provisioningData?.let { fetchLicenses(it) }
            }
        }

        fun fetchLicenses(provisioningData: String) {
            log("Requesting licenses...")
            // A request that fails leaves data null, which sends the task down the backoff path.
            val drmLicense =
                dataSource.getPlayableLicenses(provisioningData).data as Map<String, DrmInfo>?
            if (drmLicense == null) {
                // The calculator keeps the retry count between calls, so consecutive failures can
                // lengthen the delay until reset is called after a success.
                val delay = backoffCalculator.nextDelay()
                // A delay under 1000 schedules nothing, so the fetch is not retried. Otherwise the
                // delay is divided by 1000 and truncated; for example, 2500 becomes a
                // scheduleDelayed argument of 2.
                if (delay >= 1000) {
                    Logger.debug(
                        tag,
                        "Schedule licenses retry, retryCount=${backoffCalculator.retryCount()}"
                    )

                    // Run again in time delay
                    executor.scheduleDelayed((delay / 1000).toInt(), this)
                }
                return
            } else {
                // Clean backoff count
                backoffCalculator.reset()
                // PlayableService own the licenses cache
                drmInfoCache.putAll(drmLicense)
                // Only the map just received is passed to save, not the whole in-memory cache.
                licensesStore.save(drmLicense, LICENSES_FILE_NAME)
                Logger.debug(tag, "Licenses updated")
            }
        }
    }

    /**
     * A null updater is ignored, leaving the previous one (initially NullDataSourceUpdater) in
     * place.
     */
    override fun setUpdater(updater: VersionInfoService?) {
        if (updater != null) {
            dataSourceUpdater = updater
        }
    }

    override fun onDataChanged(newVersion: String?, oldVersion: String?) {
        // Do nothing.
    }

    override fun getSubscribedKeys(): Set<String> {
        // The only key returned here is the one onModulesUpdated looks up.
        return setOf("serviceLocators")
    }

    override fun onModulesUpdated(updatedModules: Map<String, Module>) {
        // Any update to this module invalidates every cached playable, in memory and on disk; the
        // DrmInfo cache is left untouched.
        val module = updatedModules["serviceLocators"]
        if (module != null) {
            log("Loading playables for module: $module")
            // Runs asynchronously on the executor, so this method returns before the cache is
            // cleared.
            executeLocked({
                synchronized(playableCache.map) {
                    playableCache.map.clear()
                }
                playablesStore.delete(PLAYABLES_FILE_NAME)
            }, playablesLock)
        }
    }

    /**
     * Loads the persisted playables and licenses in the background.
     */
    override fun loadFromCache() {
        // Both loads are queued on the executor and may finish in either order; the two flags are
        // the only signal that each has completed.
        executeLocked({
            playablesStore.load(PLAYABLES_FILE_NAME)?.let { playableCache.putAll(it) }
            playablesLoaded = true
        }, playablesLock)
        executeLocked({
            licensesStore.load(LICENSES_FILE_NAME)?.let { drmInfoCache.putAll(it) }
            licensesLoaded = true
        }, licensesLock)
    }

    override fun onUserLoggedIn(user: User) {
        dataSource.onUserLoggedIn(user)
    }

    override fun clearData() {
        log("Removing cached data...")
        // playablesLock is taken before the map's own monitor, the same order used in
        // onModulesUpdated. It is released before the licenses are cleared, so this method never
        // holds both cache locks together.
        synchronized(playablesLock) {
            playablesStore.delete(PLAYABLES_FILE_NAME)
            synchronized(playableCache.map) {
                playableCache.map.clear()
            }
        }
        clearLicensesCache()
    }

    /**
     * Clears memory before deleting the file. onProvisioningError calls this while already holding
     * licensesLock, which works because the monitor is reentrant.
     */
    fun clearLicensesCache() {
        synchronized(licensesLock) {
            synchronized(drmInfoCache.map) {
                drmInfoCache.map.clear()
            }
            licensesStore.delete(LICENSES_FILE_NAME)
        }
    }

    override fun onDataReceived(
        provisioningData: String
    ) {
        Logger.debug(
            name,
            "initializeProvisioningData, provisioningData=$provisioningData"
        )
        // Setting the value and running the fetch in one locked block means the fetch reads the
        // value set here, not one from a concurrent call.
        executeLocked({
            this.provisioningData = provisioningData
            licensesTask.run()
        }, licensesLock)
    }

    override fun onProvisioningError(
        provisioningData: String
    ) {
        Logger.debug(
            name,
            "provisioningDataChanged, provisioningData=$provisioningData"
        )
        // Unlike onDataReceived, the old licenses are dropped from memory and disk before
        // refetching. Until the fetch succeeds, toStreamingPlayable returns null for any cached
        // playable with a non-empty drmProvider.
        executeLocked({
            this.provisioningData = provisioningData
            clearLicensesCache()
            licensesTask.run()
        }, licensesLock)
    }

    override fun onUserSessionRemoved() {
        dataSource.onUserSessionRemoved()
    }

    /**
     * provisioningData!! throws if no provisioning data has arrived yet. That exception, like any
     * failure from the data source, is returned as a GENERIC_ERROR result with both codes -1
     * instead of propagating.
     */
    override suspend fun fetchPlayable(): Result<*, *> {
        return try {
            dataSource.fetchLicenses(provisioningData!!)
        } catch (e: Throwable) {
            Result<StreamLocatorError, Any>(
                -1, -1,
                StreamLocatorError.GENERIC_ERROR, null, e
            )
        }
    }

    override fun createMultiRightsStreamingPlayable(
        playable: MultiRightsPlayable,
        supportedStreamCombination: SupportedStreamCombination
    ): StreamingPlayable? {
        log("Request clear playable: $playable")
        // The clear request passes the stream format as packaging and the playable url as
        // serviceId.
        return resolvePlayable(
            playable, supportedStreamCombination,
            dataSource.getClearPlayable(
                supportedStreamCombination.format.toString(),
                playable.url
            )
        )
    }

    override fun createStreamingPlayable(
        playable: MultiRightsPlayable,
        encryption: String,
        supportedStreamCombination: SupportedStreamCombination
    ): StreamingPlayable? {
        log("Request playable: $playable")
        val drm = supportedStreamCombination.drm
        // Arguments are positional: the DRM name, the system id from drmInfoHelper in the drmLevel
        // slot, the format as packaging, encryption as provisioningData and the url as channel.
        val result = dataSource.getStreamingPlayable(
            drm.toString(),
            drmInfoHelper.getDrmSystemId(drm),
            supportedStreamCombination.format.toString(),
            encryption,
            playable.url
        )
        return resolvePlayable(playable, supportedStreamCombination, result)
    }

    override fun createStreamingPlayableForIds(
        onDemandId: String,
        playbackSessionId: String,
        playable: MultiRightsPlayable,
        supportedStreamCombination: SupportedStreamCombination
    ): StreamingPlayable? {
        log("Request playable: $playable")
        val drm = supportedStreamCombination.drm
        // Also positional: the provider goes in providerId, and playbackSessionId goes in the
        // provisioningData slot.
        val result = dataSource.getOnDemandPlayable(
            drm.toString(),
            drmInfoHelper.getDrmSystemId(drm),
            onDemandId,
            supportedStreamCombination.format.toString(),
            playable.provider,
            playbackSessionId
        )
        return resolvePlayable(playable, supportedStreamCombination, result)
    }

    /**
     * Converts non-free Playables from MultiRights and other slots, and gets them from cached data.
     * Playables not existing in cache will be omitted.
     *
     * @return Playable
     */
    override fun toStreamingPlayable(playable: Playable): StreamingPlayable? {
        // Only a url cached by resolvePlayable or loaded from file can produce a result; otherwise
        // nothing is requested and null is returned.
        var retVal = playableCache.get(playable.url)
        if (retVal == null) {
            return null
        }

        // Fill PPID with information from Segmentation
        val adInfo = retVal.advertisementInfo
        if (adInfo != null) {
            // Take ppid from segmentation
            val externalAdsKey = segmentationProvider.adsKey
            val ppid = externalAdsKey ?: adInfo.ppid

            // Redefine with proper ppid
            val assetKey = adInfo.assetKey
            val apiKey = adInfo.apiKey

            // A new AdvertisementInfo is assigned rather than editing the old one, carrying over
            // assetKey and apiKey.
            retVal.advertisementInfo = AdvertisementInfo(assetKey, ppid, apiKey)
        }

        // Search cached DrmInfo
        val drmInfoKey = retVal.drmProvider
        // A null or empty drmProvider means clear content, so the DRM is forced to CLEAR and no
        // license lookup is made.
        if (drmInfoKey.isNullOrEmpty()) {
            retVal.drm = Playable.DRM.CLEAR
        } else {
            val drmInfo = drmInfoCache.get(drmInfoKey)
            if (drmInfo != null) {
                retVal.drm = drmInfo.drm
                retVal.drmInfo = drmInfo
            } else {
                // A DRM-protected playable whose license is not cached is dropped entirely. For
                // example, drmProvider "x" with no "x" entry in drmInfoCache returns null.
                retVal = null
            }
        }
        Logger.debug(
            name,
            "Cached playable for '${playable.url}' -> $retVal"
        )

        return retVal
    }

    /**
     * Evaluate the result from a playable fetch operation and cache the resulting playable.
     *
     * @param multiRightsPlayable The original playable.
     * @param supportedStreamCombination The stream combination used to get the original playable.
     * @param result The result from the playable request.
     *
     * @return The StreamingPlayable  to use.
     */
    private fun resolvePlayable(
        multiRightsPlayable: MultiRightsPlayable,
        supportedStreamCombination: SupportedStreamCombination,
        result: Result<*, *>
    ): StreamingPlayable? {
        // Failures never return null: the caller gets a WrongStreamingPlayable carrying the result
        // code and the error's text, if any.
        if (!result.isSuccess) {
            return WrongStreamingPlayable(result.code, result.error?.toString())
        }

        val data = result.data as PlayableAndLicenseData
        val playables: List<MultiRightsPlayableVideo> = data.playables
        // Only the first entry is considered; if the list is empty or that entry lacks a
        // videoLicense, the result is null and nothing is cached.
        val playable = if ((playables.isNotEmpty() && playables[0].videoLicense != null)) {
            playables[0]
        } else null
        val retVal = playable?.let {
            createStreamingPlayable(
                it,
                supportedStreamCombination,
                multiRightsPlayable.type,
                multiRightsPlayable.provider,
            ).apply {
                trackingInfo = data.trackingInfo
            }
        }
        // While the data source is updating, only cache the response if a value for this URL
        // is already cached.
        val dataSourceUpdating: Boolean = dataSourceUpdater.isUpdating
        // Read under the map's own monitor, matching how the map is cleared elsewhere.
        val hasCachedValue: Boolean
        synchronized(playableCache.map)
        {
            hasCachedValue = playableCache.map.containsKey(multiRightsPlayable.url)
        }
        // Not updating: the playable is always cached. Updating with the url already cached: the
        // entry is replaced. Updating with no entry: the playable is returned but not cached.
        if (retVal != null && (hasCachedValue || !dataSourceUpdating)) {
            Logger.debug(
                name,
                """Adding playable to memory cache, 
 url=${multiRightsPlayable.url}
playable: $retVal"""
            )
            playableCache.put(multiRightsPlayable.url, retVal)
            // The license is also cached under drmProvider so toStreamingPlayable can later
            // restore DRM info for this url; a null drmProvider or drmInfo skips this step.
            val key = retVal.drmProvider
            if (key != null) {
                retVal.drmInfo?.let { drmInfoCache.put(key, it) }
            }
        }
        log("Resulting playable: ${retVal}")
        return retVal
    }

    /**
     * Wraps around [MiradaExecutor.execute] for running a generic runnable while locking on a given token.
     * @param runnable the task to run
     * @param token token to lock while running
     */
    private fun executeLocked(runnable: Runnable, token: Any) {
        // The runnable runs later on the executor thread, and the lock is taken on that thread,
        // not the caller's. Callers return at once and must not rely on its effects right away.
        executor.execute {
            synchronized(token) {
                runnable.run()
            }
        }
    }

    override fun onProfileChanged(profile: Profile?) {
        dataSource.onProfileChanged(profile)
    }

    override fun setBaseUrl(baseUrl: String) {
        dataSource.setBaseUrl(baseUrl)
    }

    companion object {
        /**
         * The same file names are used for load, save and delete on each store.
         */
        private const val LICENSES_FILE_NAME = "playable_service_licenses.dat"

        private const val PLAYABLES_FILE_NAME = "playable_service_playables.dat"

        /**
         * Factory method for creating a StreamingPlayable object out of a Multirights response's
         * item.
         *
         * @param mrPlayable Multirights response item.
         * @param sStreamCombination The stream combination used to get the original playable.
         * @param type The playable's rights type.
         * @param provider The playable's provider.
         * @return The StreamingPlayable created for the given arguments.
         */
        private fun createStreamingPlayable(
            mrPlayable: MultiRightsPlayableVideo,
            sStreamCombination: SupportedStreamCombination,
            type: String?,
            provider: String?
        ): StreamingPlayable {
            val videoLicense = mrPlayable.videoLicense
            val drm: Playable.DRM = sStreamCombination.drm
            // The playable's url comes from the license, while resolvePlayable caches it under the
            // requested multi-rights url.
            val streamingPlayable = StreamingPlayable(
                videoLicense.url,
                type, provider, sStreamCombination.format, drm,
                videoLicense.drmProvider
            )
            val licenses = videoLicense.licenses as List<DrmInfo>

            // By default, take DrmInfo at position 0
            var drmInfo: DrmInfo? =
                if (licenses.isEmpty()) null else licenses[0]

            // For PLAYREADY and WIDEVINE take the one matching the DRM system id
            when (drm) {
                Playable.DRM.PR -> drmInfo =
                    findDrmInfo("com.microsoft.playready", licenses)
                Playable.DRM.WV -> drmInfo =
                    findDrmInfo("com.widevine.alpha", licenses)
                else -> {}
            }
            streamingPlayable.drmInfo = drmInfo
            streamingPlayable.advertisementInfo = mrPlayable.advertisementInfo
            streamingPlayable.downloadable = mrPlayable.downloadable

            return streamingPlayable
        }

        private fun findDrmInfo(systemId: String, licenses: List<DrmInfo>): DrmInfo? {
            // A linear scan that returns the first license whose systemId equals the given id
            // exactly; later duplicates are ignored.
            for (drmInfo in licenses) {
                if (systemId == drmInfo.systemId) {
                    return drmInfo
                }
            }
            return null
        }
    }
}
