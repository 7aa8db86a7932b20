package tv.mirada.iris.android.player.downloads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import tv.mirada.iris.android.androidinterface.comms.download.DownloadStatus
import tv.mirada.iris.android.androidinterface.comms.streamlocators.PlayableUrlAndLicenseDto
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.DownloadManagerInterface
import tv.mirada.iris.android.androidinterface.model.DownloadQuality
import tv.mirada.iris.android.androidinterface.model.ElementsProduct
import tv.mirada.iris.android.androidinterface.model.PPVProduct
import tv.mirada.iris.android.androidinterface.model.PackageProduct
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Product
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.DownloadAndPlayRepository
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.Service
import tv.mirada.iris.android.androidinterface.util.IrisLogger
import tv.mirada.iris.assembler.Assemblers

/**
 * The app's downloads (Assemblers.downloadManager): the list and states that the download-and-play
 * service keeps, registered with the platform, and the device's part through the download helper.
 * The helper's work is hidden (native) code: where it is absent, a started download is marked
 * failed.
 */
class IrisDownloadManager(
    private val context: Context,
    private val repository: () -> DownloadAndPlayRepository? = { AndroidIrisInterface.downloadService as? DownloadAndPlayRepository },
) : DownloadManagerInterface {

    private val listeners = CopyOnWriteArrayList<DownloadManagerInterface.Listener>()

    /** The percentage last passed on for each download (getPercentageDownloaded). */
    private val percentages = HashMap<String?, Any?>()

    override fun addListener(listener: DownloadManagerInterface.Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: DownloadManagerInterface.Listener) {
        listeners.remove(listener)
    }

    /** The service's list, read from its store the first time. */
    override fun getDownloads(): List<DownloadInfo> {
        val service = repository() ?: return emptyList()
        if (service.getDownloads() == null) (service as? Service)?.loadFromCache()
        return service.getDownloads()?.toList() ?: emptyList()
    }

    /**
     * Registers the download of the content with the platform (a network call: not on the main
     * thread). Null when the platform refuses it.
     */
    override fun createDownloadInfo(
        delivery: ContentDelivery, playable: Playable, drm: Playable.DRM?, licenseUrl: String?,
        contentId: String?, assetId: String?, source: String?,
    ): DownloadInfo? {
        val service = repository() ?: return null
        val content: Content? = delivery.content
        val profileId = (AndroidIrisInterface.profileService as? ProfileRepository)?.getActiveProfile()?.id
        val packaging = Playable.Packaging.getFromValue(playable.type).name
        val result = service.registerDownload(
            contentId ?: content?.id, profileId, drm?.name, packaging, null, DownloadQuality.HIGHEST.name, null, null
        )
        val registered = result.value as? PlayableUrlAndLicenseDto
        val downloadId = registered?.tracking?.token
        if (!result.isSuccess() || downloadId == null) {
            IrisLogger.w(TAG, "download of ${contentId ?: content?.id} refused: ${result.error}")
            return null
        }
        return DownloadInfo(
            downloadId, content?.title ?: playable.title, content?.episodeTitle, content?.displayTitle,
            packaging, drm?.name, playable.prePadding, playable.postPadding, null, null,
            null, null, DownloadStatus.QUEUED, DownloadQuality.HIGHEST, delivery,
            delivery.products.firstOrNull { it.available }?.let { elementsProduct(it) }, Date(), false
        )
    }

    /** The delivery's product on offer that the download is started for, as the download list keeps it. */
    private fun elementsProduct(product: Product) = ElementsProduct(
        when (product) {
            is PackageProduct -> ElementsProduct.Type.PACKAGE
            is PPVProduct -> ElementsProduct.Type.PPV
            else -> ElementsProduct.Type.VOD
        },
        product.id, product.purchaseWindowStart, product.purchaseWindowEnd,
        if (product is PackageProduct || product.type == "SUBSCRIPTION") ElementsProduct.CommercialModel.SUBSCRIPTION
        else ElementsProduct.CommercialModel.RENTAL,
        null, product.price?.toIntOrNull(), null, null, false,
    )

    /**
     * Keeps the download in the service's list, starts it on the platform, then hands it to the
     * download helper; the network part runs on a background thread.
     */
    override fun startDownload(
        downloadInfo: DownloadInfo?, content: Content?, delivery: ContentDelivery?, playable: Playable?,
        assetId: String?, licenseUrl: String?, drm: Playable.DRM?,
    ) {
        val info = downloadInfo ?: return
        val service = repository() ?: return
        background {
            if (download(info.downloadId) == null) stored { service.saveDownload(info, null, null) }
            val started = info.contentId?.let { service.startDownload(it) }
            if (started?.isSuccess() != true) {
                setStatus(info.downloadId, DownloadStatus.FAILED)
                return@background
            }
            setStatus(info.downloadId, DownloadStatus.DOWNLOADING)
            try {
                helper().v(playable?.url.orEmpty(), info.downloadId, licenseUrl, 0, ByteArray(0))
            } catch (hidden: UnsatisfiedLinkError) {
                // The helper's code is native and the library is absent here: the download stops.
                IrisLogger.w(TAG, "download ${info.downloadId} stops at the hidden helper: ${hidden.message}")
                setStatus(info.downloadId, DownloadStatus.FAILED)
            }
        }
    }

    /**
     * A change of the service's list, which it then stores. The list changes first; a list that
     * can't be stored (the serializer fails on it) is kept in memory and the failure is logged.
     */
    private fun stored(change: () -> Unit) {
        try {
            change()
        } catch (e: RuntimeException) {
            IrisLogger.w(TAG, "downloads not stored: $e")
        }
    }

    private fun background(work: () -> Unit) = Assemblers.backgroundExecutor.execute(work)

    private fun onMain(event: () -> Unit) = Handler(Looper.getMainLooper()).post(event)

    private fun helper(): IrisDownloadHelperInterface =
        DownloadsAssembler.downloadHelper ?: IrisDownloadHelper(context).also { DownloadsAssembler.downloadHelper = it }

    private fun setStatus(downloadId: String, status: DownloadStatus) {
        stored { repository()?.updateDownloadStatus(downloadId, status) }
        listeners.forEach { onMain {
            when (status) {
                DownloadStatus.DOWNLOADING -> it.onDownloadStarted(downloadId)
                DownloadStatus.COMPLETED -> it.onDownloadCompleted(downloadId)
                DownloadStatus.FAILED -> it.onDownloadFailed(downloadId)
                else -> it.onDownloadChanged(downloadId)
            }
        } }
    }

    override fun getDownloadInfo(contentId: String?): DownloadInfo? =
        contentId?.let { id -> getDownloads().firstOrNull { it.contentId == id } }

    private fun download(downloadId: String?): DownloadInfo? = getDownloads().firstOrNull { it.downloadId == downloadId }

    private fun status(downloadId: String?): DownloadStatus? = download(downloadId)?.status

    override fun getDownloadTitle(downloadId: String?): String =
        download(downloadId)?.let { it.composedTitle ?: it.title }.orEmpty()

    /**
     * 100 once completed, 0 before it starts; in between the helper knows (null without it). The
     * callback hears a percentage that changed since it was last passed on: the details screen
     * observes the progress this way and refreshes (observing again) on each change.
     */
    override fun getPercentageDownloaded(downloadId: String?, callback: (Any?) -> Unit) {
        val percentage = when (status(downloadId)) {
            null -> null
            DownloadStatus.COMPLETED -> 100f
            DownloadStatus.QUEUED -> 0f
            else -> try {
                helper().b(downloadId!!)
            } catch (hidden: UnsatisfiedLinkError) {
                null
            }
        }
        if (!percentages.containsKey(downloadId) || percentages[downloadId] != percentage) {
            percentages[downloadId] = percentage
            callback(percentage)
        }
    }

    override fun isActive(downloadId: String?) = status(downloadId).let {
        it == DownloadStatus.DOWNLOADING || it == DownloadStatus.QUEUED || it == DownloadStatus.PAUSED || it == DownloadStatus.COMPLETED
    }

    override fun isDownloading(downloadId: String?) = status(downloadId) == DownloadStatus.DOWNLOADING

    override fun isQueued(downloadId: String?) = status(downloadId) == DownloadStatus.QUEUED

    override fun isPaused(downloadId: String?) = status(downloadId) == DownloadStatus.PAUSED

    override fun isStopped(downloadId: String?) = status(downloadId) == DownloadStatus.STOPPED

    override fun isFailed(downloadId: String?) = status(downloadId) == DownloadStatus.FAILED

    override fun isCancelled(downloadId: String?) = status(downloadId) == DownloadStatus.CANCELLED

    override fun isCompleted(downloadId: String?) = status(downloadId) == DownloadStatus.COMPLETED

    override fun isFinished(downloadId: String?) = status(downloadId).let {
        it == DownloadStatus.COMPLETED || it == DownloadStatus.CANCELLED || it == DownloadStatus.STOPPED
    }

    override fun isDownloaded(downloadId: String?) = isCompleted(downloadId)

    /** A completed download not yet expired plays offline. */
    override fun isPlayable(downloadId: String?) = download(downloadId)?.let { isCompleted(it.downloadId) && !isExpired(it) } ?: false

    /** The delivery's expiry (ISO date) has passed. */
    override fun isExpired(downloadInfo: DownloadInfo?): Boolean {
        val expiry = downloadInfo?.contentDelivery?.expiry ?: return false
        return runCatching { java.time.Instant.parse(expiry).isBefore(java.time.Instant.now()) }.getOrDefault(false)
    }

    /** A listed download that hasn't failed (a failed one is restarted instead). */
    override fun canRemove(downloadInfo: DownloadInfo?) = status(downloadInfo?.downloadId).let { it != null && it != DownloadStatus.FAILED }

    /** Removes the download on the platform and from the list (network: not on the main thread). */
    override fun removeDownload(downloadInfo: DownloadInfo?) {
        val id = downloadInfo?.downloadId ?: return
        background {
            stored { repository()?.cancelDownload(id) }
            listeners.forEach { onMain { it.onDownloadRemoved(id) } }
        }
    }

    override fun restartDownload(downloadId: String?) {
        val info = download(downloadId) ?: return
        startDownload(info, info.contentDelivery?.content, info.contentDelivery, null, info.downloadId, null, Playable.DRM.getFromValue(info.drm))
    }

    override fun cancelDownload(downloadId: String?) {
        val id = downloadId ?: return
        background {
            repository()?.pauseDownload(id)
            setStatus(id, DownloadStatus.CANCELLED)
        }
    }

    companion object {
        private const val TAG = "IrisDownloadManager"
    }
}
