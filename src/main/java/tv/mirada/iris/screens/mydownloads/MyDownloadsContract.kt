package tv.mirada.iris.screens.mydownloads

import java.util.Date
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage

interface MyDownloadsContract {
    interface Wireframe {
        fun navigateToOperatorPackage(operatorPackage: OperatorPackage)
        fun openContentDelivery(contentDelivery: ContentDelivery, developerTicket: String)
    }

    interface View {
        val backgroundText: String
        val lifecycle: MiradaLifecycle
        val downloadsTitle: String

        fun showAlert(message: String, positiveButtonAction: () -> Unit, negativeButtonAction: () -> Unit)
        fun runWhenReady(function: () -> Unit)
        fun showNoDownloads()
        fun showDownloadStatus(status: CharSequence, remaining: Long, offered: Long, available: Long)
        fun clearSelection()
        fun layoutRecycler()
        fun setDownloadProgress(progress: Float)
        fun showTitle(s: CharSequence?)
        fun setSelectionMode(enable: Boolean)
        fun setRefreshing(isRefreshing: Boolean)
        fun showDownloadList(it: List<*>)
        fun confirmDelete(onAccepted: () -> Unit, onCancelled: () -> Unit)
        fun setLoadingVisible(isVisible: Boolean)
        fun showErrorDialog(onTryAgain: () -> Unit)
        fun showStorageUsage(totalStorage: Long, availableAfterDownloads: Long, remainingStorage: Long)
        fun setControlsVisible(enabled: Boolean, showBackground: Boolean)
        fun setDeleteEnabled(any: Boolean)
        fun formatFileSize(bytes: Long): String
        fun getQuantityText(quantity: Int): String
        fun showRetryPrompt(onTryAgain: () -> Unit, onNoChoice: () -> Unit)
        fun showConfirmDialog(message: String, positiveButtonAction: () -> Unit, negativeButtonAction: () -> Unit)
        fun formatDate(date: Date): String
        fun setProgressVisible(isVisible: Boolean)
        val screenName: String
        fun showCells(cellViewInfos: Array<CellViewInfo>)
        fun onCellUpdated(cellIndex: Int, cellViewInfo: CellViewInfo)
    }

    interface Presenter

    /**
     * Supplies the current time as a Long so callers can swap in their own time source.
     */
    interface Clock {
        val currentTime: Long
    }

    companion object {
        /**
         * The defaults describe an empty download cell. Header rows set type HEADER and quantity,
         * and the adapter reads only quantity for them.
         */
        data class CellViewInfo(val type: CellViewType = CellViewType.CELL,
                                val quantity: Int = 0,
                                val mainTitle: CharSequence = "",
                                val parentTitle: CharSequence = "",
                                val status1: CharSequence = "",
                                val status2: CharSequence = "",
                                val showErrorIcon: Boolean = false,
                                val showExpiredIcon: Boolean = false,
                                val showSelectedIcon: Boolean = false,
                                val showDownloadProgressBar: Boolean = false, // download progress
                                val downloadProgress: Int = 0,
                                val logo: String? = null,
                                val background: String? = null
        )


        /**
         * The order of these constants gives the adapter's view type ids. A new constant also
         * needs a branch in onCreateViewHolder, because that when lists every type and will not
         * compile without it.
         */
        enum class CellViewType {
            HEADER,
            CELL
        }
    }
}
