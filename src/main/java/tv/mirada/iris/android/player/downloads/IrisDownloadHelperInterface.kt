package tv.mirada.iris.android.player.downloads

import android.util.Pair
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import java.io.File

/**
 * The contract shared by IrisDownloadHelper and IrisDownloadHelperStub. IrisDownloadService falls
 * back to the stub when DownloadsAssembler holds no helper, so callers must not depend on which
 * implementation they get. Every method takes or reports by asset id. v receives the subtitle code
 * as an Int and the audio code as bytes.
 */
interface IrisDownloadHelperInterface {
    /** Whether the asset has been downloaded. */
    fun a(assetId: String): Boolean
    /** Download progress of the asset, in percent. */
    fun b(assetId: String) : Float
    /** Removes the asset's download. */
    fun c(assetId: String)
    /** Size of the asset's download. */
    fun d(assetId: String): Long
    /** Builds the media item for playing the offline asset. */
    fun e(asset: OfflinePlayerAsset): MediaItem
    /** Pauses the downloads. */
    fun f()
    /** Requests an offline license. */
    fun g(
        mediaUrl: String,
        assetId: String,
        licenseUrl: String?
    ): ByteArray
    /** Creates the DRM session manager for playing the offline asset. */
    fun h(asset: OfflinePlayerAsset): DrmSessionManager
    /** Whether the asset is being downloaded. */
    fun i(assetId: String): Boolean
    /** Whether the asset's download is paused. */
    fun j(assetId: String): Boolean
    /** State of the asset's download. */
    fun k(assetId: String): String
    /** Whether the asset has an offline license. */
    fun l(assetId: String): Boolean
    /** License information of the asset. */
    fun m(assetId: String): Pair<*, *>
    /** Whether the asset's license has expired. */
    fun n(assetId: String): Boolean
    /** Adds a listener for offline asset downloads. */
    fun o(listener: IrisDownloadsListener)
    /** Whether the asset's download is queued. */
    fun p(assetId: String): Boolean
    /** Whether the asset's download has failed. */
    fun q(assetId: String): Boolean

    /**
     * Remove offline asset's offline license.
     *
     * @param assetId Asset id.
     */
    fun r(assetId: String)

    /**
     * Check if offline asset has a persisted offline license.
     *
     * @param assetId Asset id.
     *
     * @return true / false
     */
    fun s(assetId: String): Boolean

    /**
     * Get directory where downloads are persisted.
     *
     * @return Downloads directory.
     */
    fun t(): File

    /**
     * Creates a data source factory.
     *
     * @return A data source factory.
     */
    fun u(): DataSource.Factory

    /**
     * Store a license to request or renew a downloaded offline asset's license.
     *
     * @param assetId   Asset id.
     * @param licenseUrl   License server.
     */
    fun v(
        mediaUrl: String,
        assetId: String,
        licenseUrl: String?,
        subtitleLanguageCode: Int,
        audioLanguageCode: ByteArray,
    )

    /**
     * Resumes downloads that were in progress before being stopped.
     */
    fun w()

    /** Helper building the download notifications. */
    fun x(): DownloadNotificationHelper
    /** Manager running the downloads. */
    fun y(): DownloadManager
}
