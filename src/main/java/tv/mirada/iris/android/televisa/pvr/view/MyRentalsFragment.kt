/*
 * Shows the user's unexpired rentals in a pull-to-refresh grid and opens a rental's content or
 * package when one is tapped. On each resume, swipe refresh, purchase-service notification or
 * profile update while visible, an UpdateUITask loads purchases on a background thread. On the
 * main thread it then drops expired purchases, sorts the rest, builds cells through the adapter
 * and switches between the progress and empty overlays. The fragment registers with the purchase
 * and profile services in onResume and unregisters in onPause, where it also saves the grid
 * position and cancels an unfinished task. The purchases list, adapter and contentState are shared
 * by the fragment and its task and outlive view recreation.
 */
package tv.mirada.iris.android.televisa.pvr.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList
import java.util.Collections

import tv.mirada.iris.android.androidcomponents.rentals.RentalsRecyclerAdapter
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.Purchase
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.PurchaseRepository
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.FragmentMyContentMyRentalsBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.model.ProductImage
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.toolbar.ToolbarView
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.presenter.ExtendedInfoContract
import tv.mirada.iris.uiframework.utils.CoreDeliveryHelper
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isNotMobile
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.runOnViewLifecycle

import unnamed.OperatorPackageComparator
import unnamed.PurchaseClickListener

/**
 * Implements the swipe-layout and both service callback interfaces so each of them can trigger a
 * reload of the same grid.
 */
class MyRentalsFragment :
    Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    ServiceListener,
    ServiceNotificationListener {
    //region Binding
    private var binding: FragmentMyContentMyRentalsBinding? = null

    /**
     * The binding is non-null only between here and onDestroyView, which is why every later access
     * goes through a safe call.
     */
    @MainThread
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_my_content_my_rentals, null, false)

        FragmentMyContentMyRentalsBinding.bind(root).apply {
            binding = this
        }

        return root
    }

    @MainThread
    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed views; a task finishing after this sees a null binding and skips
        // its view updates.
        binding = null
    }
    //endregion

    //region Static
    companion object {
        /**
         * contentState before any load has finished; onResume shows the spinner for it.
         * onPostExecute later sets 3 when rentals were found and 1 when none were.
         */
        private const val INITIAL_STATE = 0

        /**
         * Lives in the companion, so all instances of the fragment share one value; only
         * doInBackground writes it.
         */
        private var lastRefreshTime : Long = 0
    }
    //endregion

    //region Members
    private var adapter: RentalsRecyclerAdapter? = null
    /**
     * Holds only the newest task, because each trigger overwrites it, so onPause can cancel only
     * that one.
     */
    private var updateTask : UpdateUITask? = null
    /**
     * Grid layout-manager state saved in onPause and reapplied in onResume, so the scroll position
     * survives leaving the screen.
     */
    private var recyclerState : Parcelable? = null
    private var contentState = INITIAL_STATE
    /**
     * Written on the background thread and read in onPostExecute; keeps its previous value when a
     * load throws.
     */
    private var purchases : List<Purchase>? = ArrayList()
    /**
     * True until the first onResume has started a task, so that first task runs with forceRefresh
     * true and later resumes pass false.
     */
    private var firstLoad = true
    //endregion

    //region Object Lifecycle
    @MainThread
    override fun onPause() {
        super.onPause()

        // Guards against pausing when there is no view or no layout manager is attached yet.
        if (binding != null && binding?.gridView?.layoutManager != null) {
            recyclerState = binding?.gridView?.layoutManager!!.onSaveInstanceState()
        }

        (AndroidIrisInterface.purchaseService as PurchaseRepository).removeListener(this)

        AndroidIrisInterface.profileService!!.removeListener(this)

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a pending load does
        // not touch the grid after pausing.
        updateTask?.let { asyncTask ->
            if (asyncTask.status != AsyncTask.Status.FINISHED) {
                asyncTask.cancel(true)
            }
        }
    }

    @MainThread
    override fun onResume() {
        super.onResume()

        // Reapplies the position captured in onPause or read from the saved bundle.
        recyclerState?.let {
            if (binding != null && binding?.gridView?.layoutManager != null) {
                binding?.gridView?.layoutManager!!.onRestoreInstanceState(it)
            }
        }

        // Restores the overlay visibility for the last known state after a view recreation. State
        // 3 hides both the progress and empty views, and state 1 shows only the empty view.
        when (contentState) {
            INITIAL_STATE -> {
                contentState = INITIAL_STATE
                binding?.componentsErrorPage?.progressView?.visibility = View.VISIBLE
                binding?.componentsErrorPage?.emptyView?.visibility = View.INVISIBLE
            }
            // Rentals are shown
            3 -> {
                contentState = 3
                binding?.componentsErrorPage?.progressView?.visibility = View.INVISIBLE
                binding?.componentsErrorPage?.emptyView?.visibility = View.INVISIBLE
            }
            // No rentals to show
            1 -> {
                contentState = 1
                binding?.componentsErrorPage?.progressView?.visibility = View.INVISIBLE
                binding?.componentsErrorPage?.emptyView?.visibility = View.VISIBLE
            }
        }

        (AndroidIrisInterface.purchaseService as PurchaseRepository).addListener(this)

        AndroidIrisInterface.profileService!!.addListener(this)

        // Creates a fresh task because an AsyncTask instance can be executed only once; a second
        // execute throws.
        updateTask = UpdateUITask(firstLoad)
        updateTask!!.execute()

        if (firstLoad) {
            firstLoad = false
        }
    }

    @MainThread
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ToolbarView>(R.id.toolbarView).initialize(viewLifecycleOwner.lifecycle, ElementsSection.Type.RENTALS, false)
        binding?.swipeRefresh?.setOnRefreshListener(this)
        binding?.swipeRefresh?.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.feature),
            ContextCompat.getColor(requireContext(), R.color.feature_60),
            ContextCompat.getColor(requireContext(), R.color.feature_60),
            ContextCompat.getColor(requireContext(), R.color.bg_dark)
        )

        // Horizontal padding of the grid, none on mobile
        val horizontalGap = dpToPx(
            when {
                // For example, a non-mobile widescreen device gets dpToPx(64) on each side, a
                // non-mobile non-widescreen one gets dpToPx(80), and mobile gets no padding.
                !isMobile() -> when {
                    requireContext().isWidescreen() -> 64
                    else -> 80
                }
                else -> 0
            }
        )
        // isMobile is checked first, so a mobile device always gets 2 columns; otherwise
        // non-widescreen gets 3 and widescreen gets 4.
        val columns = when {
            isMobile() -> 2
            !requireContext().isWidescreen() -> 3
            else -> 4
        }
        // Whole usable width, with both side paddings removed: a screen dimension of 1920 with a
        // gap of 128 gives 1920 - 256 = 1664, which configure receives together with the column
        // count.
        val cellWidth = requireContext().getScreenDimension() - (horizontalGap * 2)

        binding?.gridView?.setPadding(
            horizontalGap,
            binding?.gridView?.paddingTop ?: 0,
            horizontalGap,
            binding?.gridView?.paddingBottom ?: 0
        )

        // Created once per fragment instance and reused when the view is recreated, so its cells
        // survive. Stable ids let RecyclerView match items across notifyDataSetChanged.
        if (adapter == null) {
            adapter = RentalsRecyclerAdapter().apply {
                configure(Cell.ImageType.SNAPSHOT, cellWidth, columns)
                setHasStableIds(true)
            }
        }

        val layoutManager = GridLayoutManager(activity, columns).apply {
            orientation = RecyclerView.VERTICAL
            // Each item takes one span, so every full row holds exactly `columns` items.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = 1
            }
        }

        binding?.gridView?.adapter = this.adapter
        binding?.gridView?.layoutManager = layoutManager

        // A state found in the saved bundle replaces recyclerState and is applied now; onResume
        // applies it again.
        savedInstanceState?.let {
            if (it.containsKey("MyRentalsFragmentRecyclerStatus")) {
                recyclerState = it.getParcelable<Parcelable>("MyRentalsFragmentRecyclerStatus")
                layoutManager.onRestoreInstanceState(recyclerState)
            }
        }
    }
    //endregion

    //region Services Methods
    fun openPurchase(purchase: Purchase) {
        // extraDelivery is preferred when both deliveries are set. A purchase with neither goes to
        // the package branch, and one without a pack either sends nothing.
        if (purchase.delivery != null || purchase.extraDelivery != null) {
            (purchase.extraDelivery
                    ?: purchase.delivery)?.let { contentDelivery ->
                if (activity != null) {
                    // The activity check means a click arriving after detach sends nothing instead
                    // of throwing from requireActivity.
                    val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
                    localBroadcastManager.sendBroadcast(
                        ExtendedInfoContract.createDeliveryIntent(
                            contentDelivery,
                            DeliveryHelper.getContentSubtitle(
                                contentDelivery.content,
                                context
                            )
                        ))
                }
            }
        } else {
            purchase.pack?.let { pack ->
                if (activity != null) {
                    val localBroadcastManager =
                        LocalBroadcastManager.getInstance(requireActivity())
                    val title = pack.title
                    // Opens the package screen through a local broadcast that carries the pack as
                    // a Serializable plus its title; a receiver of this action must read these
                    // exact keys.
                    val intent = Intent("PACKAGE_SCREEN_TAG")
                    val extras = Bundle()
                    extras.putSerializable("PACKAGE_EXTRA_KEY", pack)
                    extras.putString("PACKAGE_EXTRA_LABEL", title)
                    intent.putExtras(extras)
                    localBroadcastManager.sendBroadcast(intent)
                }
            }
        }
    }
    //endregion

    //region Service Callbacks
    override fun onRefresh() {
        // A pull-to-refresh always starts a new task with forceRefresh set.
        updateTask = UpdateUITask(true)
        updateTask!!.execute()
    }

    override fun onServiceNotification(service: String, command: String) {
        // Only this command reloads; every other profile command is ignored.
        if (command === NotificationTypes.Profiles.PROFILE_UPDATED) {
            runOnViewLifecycle {
                // Skips the reload while the fragment is hidden; onResume reloads anyway when it
                // comes back.
                if (!isVisible) {
                    return@runOnViewLifecycle
                }
                updateTask = UpdateUITask(true)
                updateTask!!.execute()
            }
        }
    }

    override fun onNotification(notification: ServiceNotification) {
        // Reacts only to notifications from the same purchase service instance whose type is 100.
        if (notification.service === AndroidIrisInterface.purchaseService && notification.type == 100) {
            runOnViewLifecycle {
                if (!isVisible) {
                    return@runOnViewLifecycle
                }
                updateTask = UpdateUITask(true)
                updateTask!!.execute()
            }
        }
    }
    //endregion

    //region Inner Classes
    @SuppressLint("StaticFieldLeak")
    inner class UpdateUITask(private val forceRefresh: Boolean) :
        AsyncTask<Void, Void, Void>() {

        /**
         * Runs off the main thread and only writes the shared purchases field. Exceptions are
         * printed and swallowed, so onPostExecute then redraws the previous list.
         */
        override fun doInBackground(vararg params: Void): Void? {
            val service = AndroidIrisInterface.purchaseService

            try {
                val millisecondsSinceEpoch = System.currentTimeMillis()
                if (this.forceRefresh && (millisecondsSinceEpoch > lastRefreshTime + 30000)) {
                    lastRefreshTime = millisecondsSinceEpoch
                }

                purchases = (service as PurchaseRepository).getPurchases()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // The swipe spinner stops on every completion, even when nothing is redrawn.
            binding?.swipeRefresh?.isRefreshing = false

            // Local copies allow smart casts on the mutable properties and keep one snapshot for
            // the whole redraw.
            val purchases = purchases
            val adapter = adapter
            if (purchases != null && adapter != null) {
                val array = ArrayList<Purchase>()
                for (purchase in purchases) {
                    // Purchases with any expiredAt value are left out of both the grid and the
                    // click listener.
                    if (purchase.expiredAt == null) {
                        array.add(purchase)
                    }
                }

                Collections.sort(array, OperatorPackageComparator(7))
                adapter.let { recyclerAdapter ->
                    val context = requireContext()
                    val type = Images.Type.SNAPSHOT
                    val showPlaceholder = isNotMobile()
                    val nodeListBuilder = recyclerAdapter.nodeListBuilder

                    // Purchases of contents become content nodes, purchases of packages become package cells
                    val elementsNodes = array.mapIndexedNotNull { index, purchase ->
                        val content = purchase.delivery?.content ?: purchase.extraDelivery?.content
                        // A purchase with content becomes a content node and one with only a pack
                        // becomes a package cell, with a placeholder image on non-mobile. A
                        // purchase with neither is dropped by mapIndexedNotNull. index is the
                        // position in the sorted array.
                        if (content != null) {
                            nodeListBuilder.buildContentNode(content, type, index, null)
                        } else {
                            purchase.pack?.let { pack ->
                                val cell = ElementsCell(
                                    ElementsCell.Type.CELL,
                                    index,
                                    pack.images?.getTemplateLocator(type) as? URLImageLocator,
                                    ElementsCell.ImageFormat.BACKGROUND,
                                    title = pack.title,
                                    count = pack.count,
                                    isEntitled = nodeListBuilder.entitlementChecker.isEntitled(pack)
                                )
                                ElementsNode(
                                    cell,
                                    if (showPlaceholder) ProductImage(null, ProductImage.DefaultImage.VOD_SERIES, false) else null,
                                    ElementsNode.State.OTHER
                                )
                            }
                        }
                    }

                    // Each built cell is paired with the purchase at the same position in array.
                    recyclerAdapter.cellBuilder.build(
                        elementsNodes).let { cells ->

                        val nodeCells = cells.mapIndexed { index, cell ->
                            val purchase = array[index]

                            // Same preference as openPurchase: extraDelivery content first, then
                            // delivery content.
                            var videoOfElement = purchase.extraDelivery?.content
                            if (videoOfElement == null) {
                                videoOfElement = purchase.delivery?.content
                            }

                            videoOfElement?.let { video ->
                                val duration = DeliveryHelper.formatMinutesAsDuration(context, video.duration)
                                // The two calls differ only in their last argument, which follows
                                // isMobile; the remaining time is shown in the cell's language
                                // slot.
                                val remainingTime = if (isMobile()) CoreDeliveryHelper.formatRemainingTime(purchase.expiryDate, context, true) else CoreDeliveryHelper.formatRemainingTime(purchase.expiryDate, context, false)

                                // Content cells get duration and remaining time, while package
                                // cells are returned unchanged.
                                cell.withSubtitle(
                                    subtitle = duration,
                                    language = remainingTime,
                                    new = false
                                )
                            } ?: cell
                        }

                        // cells is replaced before notifyDataSetChanged so the grid rebinds
                        // against the new list.
                        recyclerAdapter.cells = nodeCells
                    }

                    recyclerAdapter.notifyDataSetChanged()
                    // The listener gets the same sorted array, so a clicked position maps to the
                    // purchase shown there.
                    recyclerAdapter.itemClickListener =
                            PurchaseClickListener(
                                this@MyRentalsFragment,
                                array
                            )
                }

                when {
                    // Records which overlay onResume must restore and updates the overlays now:
                    // the empty view only when no unexpired purchase remains.
                    !array.isEmpty() -> {
                        contentState = 3
                        binding?.componentsErrorPage?.progressView?.visibility = View.INVISIBLE
                        binding?.componentsErrorPage?.emptyView?.visibility = View.INVISIBLE
                    }
                    else -> {
                        contentState = 1
                        binding?.componentsErrorPage?.progressView?.visibility = View.INVISIBLE
                        binding?.componentsErrorPage?.emptyView?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    //endregion
}
