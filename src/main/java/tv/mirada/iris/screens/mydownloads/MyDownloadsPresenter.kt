/*
 * Presents the user's downloads, their selection and deletion, the device's storage and the
 * download subscriptions on offer. start() registers for download-manager events, leaves selection
 * mode, then starts three background reads: the impulse-subscription flag, the DNP upgrades and
 * the download list. Storage is read at once on the calling thread. Each background read goes
 * through run(), whose result is applied on the UI thread only while the view is still added.
 * Every download event calls refresh(), which replaces the list and trims the selection. Adapter
 * positions are one ahead of list indexes because row 0 is the header.
 */
package tv.mirada.iris.screens.mydownloads

import android.os.StatFs
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.DownloadInfo
import tv.mirada.iris.android.androidinterface.model.DownloadManagerInterface
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.MyDownloadsPresenterFactory
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewInfo
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewType

/**
 * Drives the My downloads screen over the download manager: the list (a header row, then one cell
 * per download), selection and deletion, the device's storage, and the download subscriptions
 * that the user may take (the platform's DNP packages). Work runs on [threadExecutor]; results
 * reach the view on the UI thread while it is added.
 */
class MyDownloadsPresenter(
    view: MyDownloadsContract.View,
    val wireframe: MyDownloadsContract.Wireframe,
    private val threadExecutor: MiradaExecutor,
    val downloadManager: DownloadManagerInterface,
    private val userFeaturesUseCase: UserFeaturesUseCase,
    private val obtainSubscribableUpgradesUseCase: ObtainSubscribableUpgradesUseCase,
    private val configProvider: MyDownloadsPresenterFactory,
) : MyDownloadsContract.Presenter, DownloadManagerInterface.Listener {

    /**
     * A weak reference does not keep the view reachable, so each view call is null-safe and does
     * nothing once the view is collected.
     */
    private val viewRef = WeakReference(view)

    val view: MyDownloadsContract.View?
        get() = viewRef.get()

    /**
     * Each starts as an empty FutureTask that never runs, so readers always get a Future; start()
     * and refresh() replace them with the running tasks.
     */
    var upgradesTask: Future<*> = FutureTask<Unit> {}
        private set
    var featuresTask: Future<*> = FutureTask<Unit> {}
        private set
    var downloadsTask: Future<*> = FutureTask<Unit> {}
        private set

    /** The listed downloads; adapter position n shows downloads[n - 1] (row 0 is the header). */
    var downloads: List<DownloadInfo> = emptyList()
        private set

    /**
     * A set ignores duplicates and keeps insertion order; membership depends on DownloadInfo
     * equality, which refresh also uses to keep only entries still listed.
     */
    val selectedDownloads = LinkedHashSet<DownloadInfo>()

    private var selecting = false

    val selectionMode: Boolean
        get() = selecting

    /**
     * Null until the upgrades task succeeds, and kept null when it fails; onSubscribeClicked reads
     * null as an error.
     */
    private var upgrades: List<OperatorPackage>? = null
    private var impulseSubscription = false
    /**
     * Both stay 0 until updateStorage runs, so earlier storage details show zeros.
     */
    private var totalCapacity = 0L
    private var freeBytes = 0L

    /**
     * The listener is added first, so download events during loading also trigger refresh;
     * setSelectionMode(false) clears any selection and shows cells for the downloads already held.
     */
    fun start() {
        downloadManager.addListener(this)
        setSelectionMode(false)
        // The empty-screen offer depends on this flag, so the content state is shown again here as
        // well as after the downloads load, and the later of the two results decides.
        featuresTask = run({ userFeaturesUseCase.isImpulseSubscriptionEnabled() }) {
            impulseSubscription = it
            showContentState()
        }
        // A success with a null value becomes an empty list, which leads to the discover-how popup
        // rather than the error popup.
        upgradesTask = run({ obtainSubscribableUpgradesUseCase.getDnpUpgrades() }) { result ->
            @Suppress("UNCHECKED_CAST")
            upgrades = if (result.isSuccess()) (result.value as List<OperatorPackage>?).orEmpty() else null
        }
        refresh()
        updateStorage()
    }

    /** Reads the downloads again (the swipe to refresh, a download event). */
    fun refresh() {
        downloadsTask = run({ downloadManager.getDownloads() }) {
            downloads = it
            // Selections of downloads no longer listed, such as removed ones, are dropped so a
            // later delete cannot act on them.
            selectedDownloads.retainAll(it.toSet())
            view?.showCells(cells())
            showContentState()
        }
    }

    private fun showContentState() {
        val view = view ?: return
        view.updateContentState(downloads.isNotEmpty())
        // With nothing downloaded the screen invites to subscribe (or to find out how, without
        // impulse subscription).
        view.updateImpulsiveSubscription(downloads.isEmpty(), impulseSubscription)
    }

    /** Space of the app's storage: total and free from the file system. */
    private fun updateStorage() {
        // StatFs reports the whole file system holding the app's files directory, not the app's
        // own usage.
        val stats = StatFs(Assemblers.applicationContext.filesDir.path)
        totalCapacity = stats.totalBytes
        freeBytes = stats.availableBytes
        view?.updateStorage(totalCapacity, freeBytes, 0L)
        if (totalCapacity > 0) {
            // Used share in percent; e.g. total 200 and free 50 give (200 - 50) * 100 / 200 = 75.
            // The guard avoids a division by zero.
            view?.updateStoragePercentage((totalCapacity - freeBytes) * 100f / totalCapacity)
        }
    }

    fun onStorageClicked() {
        view?.let { it.showStorageDetails(it.getStorageLabel(), totalCapacity, freeBytes, 0L) }
    }

    /**
     * The header carries the count, so cell i + 1 shows downloads[i].
     */
    private fun cells(): Array<CellViewInfo> =
        arrayOf(CellViewInfo(type = CellViewType.HEADER, quantity = downloads.size)) + downloads.map { cell(it) }

    private fun cell(download: DownloadInfo): CellViewInfo {
        val id = download.id
        val downloading = downloadManager.isDownloading(id)
        val expired = downloadManager.isExpired(download)
        // The first match wins: in progress (downloading or queued), then failed, then a
        // completed, unexpired download's expiry. A missing or unparseable ISO-8601 expiry gives
        // an empty status rather than an exception.
        val status = when {
            downloading || downloadManager.isQueued(id) -> view?.getDownloadInProgressLabel()
            downloadManager.isFailed(id) -> view?.getErrorLabel()
            downloadManager.isCompleted(id) && !expired ->
                download.contentDelivery?.expiry?.let { expiry ->
                    runCatching { java.util.Date(java.time.Instant.parse(expiry).toEpochMilli()) }.getOrNull()
                }?.let { view?.formatExpirationDate(it) }
            else -> null
        }.orEmpty()
        return CellViewInfo(
            mainTitle = download.episodeTitle ?: download.title.orEmpty(),
            parentTitle = download.seriesTitle,
            status1 = status,
            showErrorIcon = downloadManager.isFailed(id),
            showExpiredIcon = expired,
            showSelectedIcon = selectedDownloads.contains(download),
            showDownloadProgressBar = downloading,
            logo = download.logoPath,
            background = download.snapshotUrl,
        )
    }

    /**
     * Entering selection mode keeps the current selection, while leaving it clears the selection;
     * all cells are redrawn so their selected icons match.
     */
    fun setSelectionMode(enable: Boolean) {
        selecting = enable
        if (!enable) selectedDownloads.clear()
        view?.setEditToolbarVisible(enable)
        view?.setToolbarVisible(!enable)
        updateSelectionText()
        view?.showCells(cells())
    }

    fun toggleSelection(position: Int, selected: Boolean) {
        // Position 0, the header, or any position past the list maps to no download and is
        // ignored.
        val download = downloads.getOrNull(position - 1) ?: return
        if (selected) selectedDownloads.add(download) else selectedDownloads.remove(download)
        view?.updateCell(position, cell(download))
        updateSelectionText()
    }

    fun selectAll() {
        // Already selected downloads are not added twice, because this is a set.
        selectedDownloads.addAll(downloads)
        updateSelectionText()
        view?.showCells(cells())
    }

    private fun updateSelectionText() {
        view?.let { it.setBulkSelectionText(it.getSelectedItemsLabel(selectedDownloads.size)) }
    }

    fun onBulkSelectionClicked() {
        view?.showBulkSelectionMenu(null)
    }

    /** Deletes the selected downloads once confirmed. */
    fun onDeleteClicked() {
        // With nothing selected no confirmation is shown.
        if (selectedDownloads.isEmpty()) return
        view?.showBulkDeleteConfirmationPopup({
            // The loop iterates a copy, so changes to the set while the removals run cannot
            // disturb it.
            selectedDownloads.toList().forEach { downloadManager.removeDownload(it) }
            setSelectionMode(false)
        })
    }

    fun retryDownload(position: Int) {
        downloads.getOrNull(position - 1)?.let { downloadManager.restartDownload(it.id) }
    }

    fun cancelDownload(position: Int) {
        downloads.getOrNull(position - 1)?.let { downloadManager.cancelDownload(it.id) }
    }

    fun deleteDownload(position: Int) {
        downloads.getOrNull(position - 1)?.let { downloadManager.removeDownload(it) }
    }

    /**
     * The download subscriptions the user may take: none known (the platform failed) is an error,
     * none at all leads to how to get them, else the user picks one.
     */
    fun onSubscribeClicked() {
        // The local copy lets the null and empty checks hold for this call.
        val upgrades = upgrades
        when {
            upgrades == null -> view?.showSubscriptionErrorPopup()
            // Without impulse subscription the discover-how popup is shown even when upgrades
            // exist.
            upgrades.isEmpty() || !impulseSubscription -> view?.showDiscoverHowPopup()
            else -> view?.showSubscriptionOptions(upgrades.map { it.name })
        }
    }

    fun onSubscriptionOptionClicked(index: Int) {
        // The index follows the order of the names passed to showSubscriptionOptions; one out of
        // range does nothing.
        upgrades?.getOrNull(index)?.let { wireframe.navigateToOperatorPackage(it) }
    }

    /**
     * Each event rereads the whole list, whatever the download id.
     */
    override fun onDownloadStarted(downloadId: String) = refresh()

    override fun onDownloadChanged(downloadId: String) = refresh()

    override fun onDownloadCompleted(downloadId: String) = refresh()

    override fun onDownloadFailed(downloadId: String) = refresh()

    override fun onDownloadRemoved(downloadId: String) = refresh()

    /** Runs [task] on the executor, then [done] with its value on the UI thread if the view is still added. */
    private fun <T> run(task: () -> T, done: (T) -> Unit): Future<*> =
        FutureTask(Callable {
            // This runs on the executor thread; if the task throws, FutureTask keeps the exception
            // and done never runs.
            val value = task()
            threadExecutor.postToUi(Runnable {
                // The added check is made on the UI thread when the result arrives, not when the
                // task started.
                if (view?.getMiradaLifecycle()?.isAdded() == true) done(value)
            })
        }).also { threadExecutor.execute(it) }
}
