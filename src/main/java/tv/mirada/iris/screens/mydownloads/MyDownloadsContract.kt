/*
 * Declares the pieces of the downloads screen. Wireframe leaves the screen toward an operator
 * package or a content delivery. View covers what the presenter asks the screen to show or format.
 * Presenter is an empty type, and Clock is a source of the current time. CellViewInfo rows and
 * their CellViewType are what MyDownloadsAdapter renders, with the type's ordinal serving as the
 * RecyclerView view type.
 */
package tv.mirada.iris.screens.mydownloads

import java.util.Date
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.screens.mydownloads.MyDownloadsContract.Companion.CellViewInfo

interface MyDownloadsContract {
    interface Wireframe {
        fun navigateToOperatorPackage(operatorPackage: OperatorPackage)
        fun openContentDelivery(contentDelivery: ContentDelivery, deliveryId: String)
    }

    /**
     * The screen as the presenter drives it (MyDownloadsFragment). A confirmation's cancel action
     * does nothing unless given.
     */
    interface View {
        fun updateContentState(hasItems: Boolean)
        fun getErrorLabel(): String
        fun updateCell(position: Int, viewInfo: CellViewInfo?)
        fun getDownloadInProgressLabel(): String
        fun setToolbarVisible(visible: Boolean)
        fun updateStorage(totalCapacity: Long, freeBytes: Long, downloadsBytes: Long)
        fun getStorageLabel(): String
        fun formatFileSize(bytes: Long): String
        fun updateStoragePercentage(usedPercentage: Float)
        fun getSelectedItemsLabel(selectedItems: Int): String
        fun setCellsContainerVisible(isCellsContainerVisible: Boolean)
        fun setSwipeRefreshVisibility(isSwipeRefreshVisible: Boolean)
        fun setEditToolbarVisible(isEditToolbarVisible: Boolean)
        fun showCells(cellViewInfoArray: Array<CellViewInfo>?)
        fun showCancelDownloadConfirmationPopup(contentTitle: String, confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit = {})
        fun showDeleteDownloadConfirmationPopup(contentTitle: String, confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit = {})
        fun showBulkDeleteConfirmationPopup(confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit = {})
        fun showErrorDialog(confirmationAction: (() -> Unit)?)
        fun showSubscribeDownloadPopup(confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit = {})
        fun showDiscoverHowPopup()
        fun showSubscriptionErrorPopup()
        fun showDownloadErrorPopup()
        fun formatExpirationDate(expiringDate: Date?): String
        fun showBulkSelectionMenu(confirmationAction: (() -> Unit)?)
        fun setBulkSelectionText(text: CharSequence)
        fun showStorageDetails(title: CharSequence?, totalCapacity: Long, freeBytes: Long, downloadsBytes: Long)
        fun showSubscriptionOptions(plansList: List<*>?)
        fun getMiradaLifecycle(): MiradaLifecycle
        fun updateImpulsiveSubscription(showErrorMessage: Boolean, showBulkEdit: Boolean)
    }

    /**
     * Declares no members, so it serves only as a type.
     */
    interface Presenter

    interface Clock {
        val currentTime: Long
    }

    companion object {
        /**
         * Nested in the companion object, so it is referenced as
         * MyDownloadsContract.Companion.CellViewInfo. The defaults describe a CELL with empty
         * texts, no icons, progress 0 and no images. For a HEADER row the adapter reads only
         * quantity; for a CELL it reads the other fields and ignores quantity. logo is a file path
         * decoded directly, while background is both the key for the adapter's drawable cache and
         * the source of its background load.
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
         * The adapter stores these as ordinals and maps them back with values(). Adding a value
         * makes the when in onCreateViewHolder non-exhaustive, so it needs a matching holder
         * there.
         */
        enum class CellViewType {
            HEADER,
            CELL
        }
    }
}
