/*
 * Hosts the downloads screen and acts as the view side of a presenter pair: it creates the
 * presenter with the fragment, starts it in onStart, and in onStop cancels its three tasks and
 * removes it as download manager listener. onViewCreated wires the grid, swipe refresh and buttons
 * to listeners that call back into this fragment or its presenter. The presenter then drives the
 * screen through the overridden contract methods, which toggle view visibility, hand runnables to
 * runOnViewLifecycle, or build an AlertDialog whose buttons run the callbacks the presenter
 * supplied. The back key is intercepted only to leave selection mode.
 */
package tv.mirada.iris.screens.mydownloads

import android.os.Bundle
import android.os.Handler
import android.text.format.Formatter
import android.view.KeyEvent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import java.util.Date
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.FragmentMyDownloadsBinding
import tv.mirada.iris.android.televisa.live.CallbackFactory
import tv.mirada.iris.android.televisa.utility.InspireKeyEvent
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.MyDownloadsPresenterFactory
import tv.mirada.iris.domain.ObtainSubscribableUpgradesUseCase
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.setVisibilityFlag
import tv.mirada.iris.uiframework.utils.viewBinding
import unnamed.ActionCallbackWrapper
import unnamed.ActionListener
import unnamed.BulkActionMenuListener
import unnamed.ComponentData
import unnamed.OptionsClickListener
import unnamed.ProgressRunnable
import unnamed.RecordingRefreshTask
import unnamed.StorageUpdateRunnable
import unnamed.SubscriptionRequiredRunnable
import unnamed.CellUpdateRunnable

class MyDownloadsFragment : Fragment(R.layout.fragment_my_downloads), MyDownloadsContract.View, InspireKeyEvent {

    /**
     * Built by BindingFactory, so a missing required view in the layout surfaces as an exception
     * when the binding is created.
     */
    val binding: FragmentMyDownloadsBinding by viewBinding(BindingFactory)

    /**
     * Created together with the fragment, before any view exists; the !! makes construction throw
     * if the download manager has not been assembled yet.
     */
    val presenter: MyDownloadsPresenter = MyDownloadsPresenter(
        view = this,
        wireframe = MyDownloadsWireframe(this),
        threadExecutor = Assemblers.miradaExecutor,
        downloadManager = Assemblers.downloadManager!!,
        userFeaturesUseCase = Assemblers.useCaseAssembler.userFeaturesUseCase,
        obtainSubscribableUpgradesUseCase = ObtainSubscribableUpgradesUseCase(AndroidIrisInterface.subscriptionsService),
        configProvider = MyDownloadsPresenterFactory(),
    )

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    /**
     * Mirrors onStart: each of the presenter's three tasks is cancelled, and the presenter stops
     * receiving download manager callbacks while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        presenter.upgradesTask.cancel(true)
        presenter.featuresTask.cancel(true)
        presenter.downloadsTask.cancel(true)
        presenter.downloadManager.removeListener(presenter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbarView.initialize(viewLifecycleOwner.lifecycle, ElementsSection.Type.MYDOWNLOADS, true)
        binding.gridView.apply {
            // Each new adapter gets its own CellClickListener bound to this fragment, which
            // reaches the presenter on every tap.
            adapter = MyDownloadsAdapter().apply {
                onCellClickListener = CellClickListener(this@MyDownloadsFragment)
            }
            // The two casts below expect the RecyclerView to keep its default item animator and a
            // GridLayoutManager set by the layout, and throw ClassCastException otherwise; turning
            // off change animations stops a rebound cell from crossfading.
            setHasFixedSize(true)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            (layoutManager as GridLayoutManager).spanSizeLookup = SpanSizeProvider(this@MyDownloadsFragment)
        }
        binding.swipeRefresh.setOnRefreshListener(CallbackFactory(this))
        // Starts the storage chart at zero before any storage figures arrive.
        this.updateStoragePercentage(0f)
        // All five controls share MyDownloadsClickHandler, each passing a different integer to it.
        binding.lyStorage.myStuffStorageContainerLayout.setOnClickListener(MyDownloadsClickHandler(this, 0))
        binding.bulkSelectionSelector.setOnClickListener(MyDownloadsClickHandler(this, 1))
        binding.deleteButton.setOnClickListener(MyDownloadsClickHandler(this, 2))
        binding.backButton.setOnClickListener(MyDownloadsClickHandler(this, 3))
        binding.subscribeButton.setOnClickListener(MyDownloadsClickHandler(this, 4))
    }

    override fun updateContentState(hasItems: Boolean) {
        // Like the other update methods, this hands a runnable to runOnViewLifecycle rather than
        // changing views directly.
        runOnViewLifecycle(RecordingRefreshTask(2, this, hasItems))
    }

    /**
     * orEmpty gives an empty string when the fragment has no context, so the presenter never
     * receives null.
     */
    override fun getErrorLabel(): String = context?.resources?.getString(R.string.label_error).orEmpty()

    override fun updateCell(position: Int, viewInfo: MyDownloadsContract.Companion.CellViewInfo?) {
        runOnViewLifecycle(CellUpdateRunnable(this, position, viewInfo, 5))
    }

    override fun getDownloadInProgressLabel(): String =
        context?.resources?.getString(R.string.dnp_label_download_in_progress).orEmpty()

    /**
     * Each toolbar element is set one by one; refresh runs only when showing, so hiding leaves the
     * toolbar content as it was.
     */
    override fun setToolbarVisible(visible: Boolean) {
        val toolbarView = binding.toolbarView
        with(toolbarView.binding) {
            toolbarBackground.setVisible(visible)
            toolbarArea.setVisible(visible)
            menuButton.setVisible(visible)
            backButton.setVisible(visible)
            appLogo.setVisible(visible)
            toolbarTitle.setVisible(visible)
            buttonsView.setVisible(visible)
        }
        if (visible) {
            toolbarView.refresh()
        }
    }

    override fun updateStorage(totalCapacity: Long, freeBytes: Long, downloadsBytes: Long) {
        runOnViewLifecycle(StorageUpdateRunnable(this, totalCapacity, freeBytes, downloadsBytes))
    }

    override fun getStorageLabel(): String = context?.resources?.getString(R.string.dnp_popup_label_storage).orEmpty()

    override fun formatFileSize(bytes: Long): String =
        Formatter.formatShortFileSize(context, bytes)

    override fun updateStoragePercentage(usedPercentage: Float) {
        runOnViewLifecycle(ProgressRunnable(this, usedPercentage))
    }

    /**
     * selectedItems is both the plural quantity and the format argument, so in English 1 picks the
     * singular form and 3 picks the plural form filled with 3.
     */
    override fun getSelectedItemsLabel(selectedItems: Int): String =
        context?.resources?.getQuantityString(R.plurals.label_items_selected, selectedItems, selectedItems).orEmpty()

    override fun setCellsContainerVisible(isCellsContainerVisible: Boolean) {
        binding.myContentTabContainer.setVisible(isCellsContainerVisible)
    }

    override fun setSwipeRefreshVisibility(isSwipeRefreshVisible: Boolean) {
        // The flag is passed inverted, so true here hands false to setVisibilityFlag.
        binding.swipeRefresh.setVisibilityFlag(!isSwipeRefreshVisible)
    }

    override fun setEditToolbarVisible(isEditToolbarVisible: Boolean) {
        binding.editToolbar.setVisible(isEditToolbarVisible)
    }

    /**
     * A null array clears the grid; notifyDataSetChanged rebinds every cell rather than diffing.
     */
    override fun showCells(cellViewInfoArray: Array<MyDownloadsContract.Companion.CellViewInfo>?) {
        binding.gridView.apply {
            with(adapter as MyDownloadsAdapter) {
                cellViewInfos = cellViewInfoArray ?: emptyArray()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The positive button carries the cancel label and runs confirmationAction, while the negative
     * resume button runs onCancelAction; requireContext throws IllegalStateException if the
     * fragment is not attached.
     */
    override fun showCancelDownloadConfirmationPopup(
        contentTitle: String,
        confirmationAction: (() -> Unit)?,
        onCancelAction: () -> Unit,
    ) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dnp_popup_title_cancel_download))
            .setMessage(getString(R.string.dnp_popup_desc_cancel_download, contentTitle))
            .setPositiveButton(
                getString(R.string.my_downloads_delete_confirmation_dialog_button_cancel),
                ActionCallbackWrapper(15, confirmationAction),
            )
            .setNegativeButton(
                getString(R.string.dnp_label_btn_resume),
                ActionCallbackWrapper(16, onCancelAction),
            )
            .show()
    }

    /**
     * Same shape as the cancel popup, but the positive button deletes and the negative button runs
     * onCancelAction.
     */
    override fun showDeleteDownloadConfirmationPopup(
        contentTitle: String,
        confirmationAction: (() -> Unit)?,
        onCancelAction: () -> Unit,
    ) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dnp_popup_title_delete_download))
            .setMessage(getString(R.string.dnp_popup_desc_delete_download, contentTitle))
            .setPositiveButton(
                getString(R.string.GENERIC_DELETE),
                ActionCallbackWrapper(13, confirmationAction),
            )
            .setNegativeButton(
                getString(R.string.my_downloads_delete_confirmation_dialog_button_cancel),
                ActionCallbackWrapper(14, onCancelAction),
            )
            .show()
    }

    override fun showBulkDeleteConfirmationPopup(confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dnp_popup_title_bulk_delete_download))
            .setMessage(getString(R.string.dnp_popup_desc_bulk_delete_download))
            .setPositiveButton(
                getString(R.string.GENERIC_DELETE),
                ActionCallbackWrapper(8, confirmationAction),
            )
            .setNegativeButton(
                getString(R.string.my_downloads_delete_confirmation_dialog_button_cancel),
                ActionCallbackWrapper(9, onCancelAction),
            )
            .show()
    }

    /**
     * Unlike the other confirmation dialogs, the negative button gets a plain ActionListener, so
     * no presenter callback runs when it is pressed.
     */
    override fun showErrorDialog(confirmationAction: (() -> Unit)?) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dnp_popup_title_retry_download))
            .setMessage(getString(R.string.dnp_popup_desc_retry_download))
            .setPositiveButton(
                getString(R.string.retry_key),
                ActionCallbackWrapper(10, confirmationAction),
            )
            .setNegativeButton(
                getString(R.string.my_downloads_delete_confirmation_dialog_button_cancel),
                ActionListener(13),
            )
            .show()
    }

    override fun showSubscribeDownloadPopup(confirmationAction: (() -> Unit)?, onCancelAction: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.title_subscribe_download_dialog))
            .setMessage(getString(R.string.dnp_popup_desc_service_not_subscribed))
            .setPositiveButton(
                getString(R.string.button_subscribe_download_dialog),
                ActionCallbackWrapper(11, confirmationAction),
            )
            .setNegativeButton(
                getString(R.string.GENERIC_CANCEL),
                ActionCallbackWrapper(12, onCancelAction),
            )
            .show()
    }

    override fun showDiscoverHowPopup() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.dnp_section_discover_how_buttontitle))
            .setMessage(getString(R.string.iris_error_subscription_not_packages))
            .setPositiveButton(
                getString(R.string.GENERIC_ACCEPT),
                ActionListener(14),
            )
            .show()
    }

    override fun showSubscriptionErrorPopup() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.alert_dialog_error_title))
            .setMessage(getString(R.string.iris_error_subscription_not_packages))
            .setPositiveButton(
                getString(R.string.popup_ok),
                ActionListener(16),
            )
            .show()
    }

    override fun showDownloadErrorPopup() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.alert_dialog_error_title))
            .setMessage(getString(R.string.iris_error_dnp))
            .setPositiveButton(
                getString(R.string.popup_ok),
                ActionListener(15),
            )
            .show()
    }

    /**
     * The two branches differ only in the boolean passed to formatRemainingTime, which always
     * equals isMobile().
     */
    override fun formatExpirationDate(expiringDate: Date?): String = if (isMobile()) {
        CoreDeliveryHelper.formatRemainingTime(expiringDate, requireContext(), true)
    } else {
        CoreDeliveryHelper.formatRemainingTime(expiringDate, requireContext(), false)
    }

    override fun showBulkSelectionMenu(confirmationAction: (() -> Unit)?) {
        // The menu is anchored to the bulk selection selector, and its item clicks go to
        // BulkActionMenuListener.
        val popup = PopupMenu(requireContext(), binding.bulkSelectionSelector)
        popup.inflate(R.menu.bulk_selection_actions)
        popup.setOnMenuItemClickListener(BulkActionMenuListener(this))
        popup.show()
    }

    override fun setBulkSelectionText(text: CharSequence) {
        binding.bulkSelectionSelector.text = text
    }

    override fun showStorageDetails(title: CharSequence?, totalCapacity: Long, freeBytes: Long, downloadsBytes: Long) {
        // Storage figures travel as fragment arguments under fixed keys, which the storage
        // fragment must read with the same names; the tag identifies it in the child fragment
        // manager.
        MyDownloadsStorageFragment().apply {
            arguments = bundleOf(
                Pair("totalCapacityBytes", totalCapacity),
                Pair("freeBytes", freeBytes),
                Pair("downloadsBytes", downloadsBytes),
            )
        }.show(childFragmentManager, "MyDownloadsStorageFragment")
    }

    override fun showSubscriptionOptions(plansList: List<*>?) {
        val context = requireContext()
        val optionClickListener = OptionsClickListener(this, 0)
        AppCompatDialog(context, 0).apply {
            setTitle(context.resources.getString(R.string.impulsive_subscription_subscribe_options))
            // The title view is found by an ExoPlayer UI resource ID and the !! throws
            // NullPointerException if it is absent; making it multi-line lets long titles wrap.
            findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.title)!!.isSingleLine = false
            // Handler.post queues the runnable on the main looper, so the dialog content is filled
            // after this method returns, not inline.
            Handler(context.mainLooper).post(
                SubscriptionRequiredRunnable(context, this, 4, plansList, optionClickListener),
            )
        }
    }

    override fun getMiradaLifecycle(): MiradaLifecycle = ComponentData(this, 13)

    /**
     * The button label is replaced only when bulk edit is off and is not restored by this method;
     * the subscription group's flag is passed inverted.
     */
    override fun updateImpulsiveSubscription(showErrorMessage: Boolean, showBulkEdit: Boolean) {
        if (!showBulkEdit) {
            binding.subscribeButton.text = getString(R.string.dnp_section_discover_how_buttontitle)
        }
        binding.impulsiveSubscriptionScreen.setVisibilityFlag(!showErrorMessage)
    }

    /**
     * Consumes only the key-up of BACK while selection mode is on, leaving selection mode; the
     * matching key-down and every other key return false so the caller handles them, and BACK
     * key-up outside selection mode also returns false.
     */
    override fun handleBackKey(keyEvent: KeyEvent?): Boolean {
        if (keyEvent == null) return false
        return when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                when (keyEvent.action) {
                    KeyEvent.ACTION_UP -> when (presenter.selectionMode) {
                        true -> {
                            presenter.setSelectionMode(false)
                            true
                        }
                        else -> false
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
