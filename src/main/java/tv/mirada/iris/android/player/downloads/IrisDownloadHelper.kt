/*
 * Builds an ExoPlayer download stack for offline assets: a SimpleCache in a "downloads" folder, a
 * DownloadManager over that cache, and two DownloadManager listeners. Before any of that, it tries
 * to start IrisDownloadService. Nearly every query and action is an external method whose native
 * body is bound by the companion's ClassInitializer call. The constructor order matters: the
 * service is started first, then t() supplies the cache's parent folder and z() the data source
 * factory, x() is called for the notification helper, and w is posted so it runs only after
 * construction ends.
 */
package tv.mirada.iris.android.player.downloads

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Pair
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import runtime.ClassInitializer
import tv.mirada.iris.android.player.PlayerLogger
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor

class IrisDownloadHelper(context: Context):IrisDownloadHelperInterface {
    private val appContext: Context
    private val licensesPreferences: SharedPreferences
    private val pendingRequests: HashMap<String, IrisDownloadCallback>
    private lateinit var downloadCache: SimpleCache
    private val databaseProvider: ExoDatabaseProvider

    /**
     * Util.createHandlerForCurrentOrMainLooper uses the constructing thread's looper if it has one
     * and the main looper otherwise, so the posted w runs on whichever of the two applies.
     */
    private val mainHandler: Handler
    /**
     * The set is copy-on-write, so an iteration sees a snapshot while listeners are added or
     * removed. Adding the same listener twice keeps a single entry.
     */
    private val listeners: CopyOnWriteArraySet<IrisDownloadsListener>

    private var notificationHelper: DownloadNotificationHelper? = null
    /**
     * Assigned in the init block before w is posted, so the manager already exists when w runs.
     */
    private lateinit var downloadManager: DownloadManager

    private val logger = IrisDownloadLogger()

    init {
        // Keep the app context to avoid memory leaks
        this.appContext = context.applicationContext

        // Initialize database provider
        this.databaseProvider = ExoDatabaseProvider(context)

        // Initialize licenses storage
        this.licensesPreferences =
            context.applicationContext.getSharedPreferences(
                "licenses_preferences",
                Context.MODE_PRIVATE
            )

        // Initialize pending requests map
        this.pendingRequests = HashMap()

        // Initialize UI components
        this.mainHandler = Util.createHandlerForCurrentOrMainLooper()
        this.listeners = CopyOnWriteArraySet()

        // Start the download service
        try {
            // On recent Android versions, starting a service while the app is in the background
            // can throw, so a foreground start is tried next. If that also fails, the error is
            // logged and construction still goes on to build the cache and manager.
            DownloadService.start(this.appContext, IrisDownloadService::class.java)
        } catch (e: Exception) {
            PlayerLogger.warning(
                tag = "IrisDownloadHelper",
                msg = "Error starting the IrisDownloadService in background: ${
                    e.stackTraceToString()
                }"
            )
            try {
                DownloadService.startForeground(this.appContext, IrisDownloadService::class.java)
            } catch (e: Exception) {
                PlayerLogger.error(
                    tag = "IrisDownloadHelper",
                    msg = "Error starting the IrisDownloadService: ${
                        e.stackTraceToString()
                    }"
                )

                e.printStackTrace()
            }
        }

        // Initialize download components
        synchronized(this) {
            val downloadContentDirectory = File(this.t(), "downloads")
            // NoOpCacheEvictor never evicts anything, so downloaded media stays in the cache until
            // it is removed explicitly.
            val cacheEvictor = NoOpCacheEvictor()
            // ExoPlayer allows only one SimpleCache per folder and throws IllegalStateException
            // for a second one, so two helpers that get the same folder from t() cannot both be
            // built.
            this.downloadCache =  SimpleCache(downloadContentDirectory, cacheEvictor, databaseProvider)
            val downloadExecutor: (Runnable) -> Unit = Runnable::run
            val downloadRequirements = DownloadManager.DEFAULT_REQUIREMENTS
            val downloadCache = this.downloadCache
            val dataSourceFactory = this.z()
            // Runnable::run runs each task right on the thread that submits it, and SAM conversion
            // wraps it as an Executor, so no thread pool is created here.
            val executorService = Executor(downloadExecutor)
            val downloadManager = DownloadManager(
                    this.appContext,
                    this.databaseProvider,
                    downloadCache,
                    dataSourceFactory,
                    executorService)
            this.downloadManager = downloadManager

            downloadManager.addListener(
                DownloadManagerListener()
            )

            val notificationHelper = this.x()

            this.downloadManager.addListener(
                TerminalStateNotificationHelper(
                    this.appContext,
                    notificationHelper
                )
            )

            // Restore downloads on the main thread
            this.mainHandler.post(::w)
        }
    }

    companion object {
        /**
         * A companion's init block runs in the outer class's static initializer. Binding therefore
         * happens on first use of IrisDownloadHelper, before any instance or inner listener
         * exists.
         */
        init {
            // binds the native methods of these classes
            ClassInitializer.onInitialize(IrisDownloadHelper::class.java)
            ClassInitializer.onInitialize(DownloadManagerListener::class.java)
            ClassInitializer.onInitialize(IrisDownloadCallback::class.java)
        }
    }

    /**
     * Inner, so each listener belongs to one helper instance. Both callbacks are external and
     * receive the DownloadManager that fired them.
     */
    inner class DownloadManagerListener : DownloadManager.Listener {
        override external fun onDownloadChanged(dm: DownloadManager, download: Download, exception: Exception?)

        override external fun onDownloadRemoved(dm: DownloadManager, download: Download)
    }

    // Custom download callback for preparing downloads
    inner class IrisDownloadCallback(
        private val assetId: String,
        private val manifestUrl: String,
        private val licenseData: ByteArray
    ) : DownloadHelper.Callback {
        override external fun onPrepareError(helper: DownloadHelper, e: IOException)

        override external fun onPrepared(helper: DownloadHelper)
    }

    // Builds the download request of the asset
    external fun A(assetId: String): DownloadRequest

    // Stored license data of the asset
    external fun B(assetId: String): ByteArray

    override external fun a(assetId: String): Boolean

    override external fun b(assetId: String): Float

    override external fun c(assetId: String)

    override external fun d(assetId: String): Long

    override external fun e(asset: OfflinePlayerAsset): MediaItem

    override external fun f()

    override external fun g(
        mediaUrl: String,
        assetId: String,
        licenseUrl: String?
    ): ByteArray

    override external fun h(asset: OfflinePlayerAsset): DrmSessionManager

    override external fun i(assetId: String): Boolean

    override external fun j(assetId: String): Boolean

    override external fun k(assetId: String): String

    override external fun l(assetId: String): Boolean

    override external fun m(assetId: String): Pair<*, *>

    override external fun n(assetId: String): Boolean

    override external fun o(listener: IrisDownloadsListener)

    override external fun p(assetId: String): Boolean

    override external fun q(assetId: String): Boolean

    override external fun r(assetId: String)

    override external fun s(assetId: String): Boolean

    /**
     * Called in the init block before downloadManager is assigned, and its result becomes the
     * cache's parent folder.
     */
    override external fun t(): File

    override external fun u(): DataSource.Factory

    override external fun v(
        mediaUrl: String,
        assetId: String,
        licenseUrl: String?,
        subtitleLanguageCode: Int,
        audioLanguageCode: ByteArray
    )

    /**
     * Posted from the init block rather than called there, so it runs after the constructor
     * returns.
     */
    override external fun w()

    /**
     * Called in the init block while the lock on this instance is held.
     */
    override external fun x(): DownloadNotificationHelper

    override external fun y(): DownloadManager

    // HTTP data source factory the download manager downloads through
    external fun z(): HttpDataSource.Factory

}
