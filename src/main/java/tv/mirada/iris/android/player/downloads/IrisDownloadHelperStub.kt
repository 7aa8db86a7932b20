/*
 * Implements IrisDownloadHelperInterface with every member declared external, so the class holds
 * no Kotlin state and builds no cache, manager or listener of its own. The native bodies are bound
 * by ClassInitializer when the class is first initialized. IrisDownloadService creates one when
 * DownloadsAssembler has no helper, and stores it there so later services reuse the same instance.
 */
package tv.mirada.iris.android.player.downloads

import android.util.Pair
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import runtime.ClassInitializer
import tv.mirada.iris.android.player.model.OfflinePlayerAsset
import java.io.File

class IrisDownloadHelperStub : IrisDownloadHelperInterface {
    companion object {
        /**
         * Placed in the class's static initializer, so it runs once, before the first instance is
         * created or any external member can be called.
         */
        init {
            // binds the native methods of this class
            ClassInitializer.onInitialize(IrisDownloadHelperStub::class.java)
        }
    }

    /**
     * This member and all the ones below are native methods with no Kotlin body. Nothing here
     * forwards calls to IrisDownloadHelper.
     */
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

    override external fun t(): File

    override external fun u(): DataSource.Factory

    override external fun v(
        mediaUrl: String,
        assetId: String,
        licenseUrl: String?,
        subtitleLanguageCode: Int,
        audioLanguageCode: ByteArray
    )

    override external fun w()

    override external fun x(): DownloadNotificationHelper

    override external fun y(): DownloadManager
}
