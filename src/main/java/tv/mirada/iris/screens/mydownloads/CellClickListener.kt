/*
 * Maps grid cell taps to presenter actions through the owning fragment's presenter. A plain click
 * turns selection mode on and selects the cell; a long click either toggles the cell while
 * selecting or picks one action from the item's download state.
 */
package tv.mirada.iris.screens.mydownloads

import tv.mirada.iris.android.androidinterface.model.DownloadInfo

class CellClickListener(private val fragment: MyDownloadsFragment) : MyDownloadsAdapter.OnCellClickListener {

    override fun onCellClick(position: Int) {
        fragment.presenter.run {
            setSelectionMode(true)
            toggleSelection(position, true)
        }
    }

    override fun onCellLongClick(position: Int) {
        fragment.presenter.run {
            // Adapter positions run one ahead of list indices, so position 3 reads downloads[2].
            val downloadInfo = downloads[position.dec()] as DownloadInfo
            when (selectionMode) {
                true -> when (selectedDownloads.contains(downloadInfo)) {
                    true -> toggleSelection(position, false)
                    false -> toggleSelection(position, true)
                }
                false -> downloadInfo.run {
                    val deliveryId = this.deliveryId
                    val isDownloaded = downloadManager.isDownloaded(id)
                    val isPlayable = downloadManager.isPlayable(id)
                    val isDownloading = downloadManager.isDownloading(id)
                    // An item that is not downloaded counts as expired here.
                    val isExpired = downloadManager.isExpired(this) || !isDownloaded
                    val isPaused = downloadManager.isPaused(id)
                    val isQueued = downloadManager.isQueued(id)
                    val shouldCancel = isDownloading || isQueued || isPaused
                    val isCancelled = downloadManager.isCancelled(id)
                    // The title falls back from the episode title to a non-empty series title,
                    // then to the item title.
                    val title = episodeTitle ?: when {
                        seriesTitle.isNotEmpty() -> seriesTitle
                        else -> this.title
                    }
                    fun RetryClicked(position: Int): () -> Unit = { retryDownload(position) }
                    fun CancelDownloadClicked(position: Int): () -> Unit = { cancelDownload(position) }
                    fun DeleteClicked(position: Int): () -> Unit = { deleteDownload(position) }
                    when {
                        shouldCancel -> view?.showCancelDownloadConfirmationPopup(title, CancelDownloadClicked(position))
                        isPlayable && isDownloaded && !isExpired && !isCancelled -> wireframe.openContentDelivery(contentDelivery, deliveryId)
                        // Reached when downloaded but not playable, or when expired; only the
                        // expired case shows the retry dialog, and otherwise nothing happens.
                        !isCancelled && isDownloaded -> when (isExpired) {
                            true -> view?.showErrorDialog(RetryClicked(position))
                            else -> Unit
                        }
                        else -> view?.showDeleteDownloadConfirmationPopup(title, DeleteClicked(position))
                    }
                }
            }
        }
    }
}
