/*
 * Shows a matrix component as a grid of content cells on handheld devices, inside a layout that
 * also holds a loading and error page. initialize must run before anything else, since it creates
 * the lateinit MatrixAdapter and picks the grid padding. bindComponent then sets the column count
 * and cell size, creates the presenter once, and gives the presenter's adapterController to the
 * adapter as its paginator. The contract overrides switch between the loading, grid and error
 * views and rebind cells. Attaching to and detaching from the window start and stop the adapter's
 * refresh.
 */
package tv.mirada.iris.screens.elements.matrix

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import java.lang.ref.WeakReference

import kotlin.ranges.IntRange

import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ComponentsErrorPageBinding
import tv.mirada.iris.android.televisa.databinding.ElementsMatrixLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ElementsMatrixContract
import tv.mirada.iris.presenters.ElementsMatrixPresenter
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.model.MatrixModel
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MatrixComponent
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.isWidescreen
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.toPixel
import tv.mirada.iris.uiframework.view.InspireGridLayoutManager
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

import unnamed.ComponentData

class MatrixHandheldComponentView : ComponentViewHandheld, ElementsMatrixContract.View {

    private var presenter: ElementsMatrixPresenter? = null
    /**
     * Assigned only in initialize, so bindComponent, the window callbacks and release all need
     * initialize to have run first.
     */
    private lateinit var matrixAdapter: MatrixAdapter
    /**
     * The state passed to the last bindComponent; saveState prefers it over a fresh layout
     * snapshot until showEmpty or clearSelection clears it.
     */
    private var savedLayoutState: Parcelable? = null

    private val binding: ElementsMatrixLayoutBinding

    /**
     * Zero until initialize sets a value for the device type; setType subtracts twice this from
     * the screen width.
     */
    private var gridPadding: Int = 0.toPixel(resources)

    constructor(c: ContextThemeWrapper) : super(c, null, 0, 0) {
        // Inflated without attaching and then added, so the inflated root becomes a child of this
        // view.
        val view: View = LayoutInflater.from(c).inflate(R.layout.elements_matrix_layout, this, false)
        addView(view)

        // Resolves the required child views, failing with the id of the first missing one
        binding = run {
            var missingId = R.id.componentsErrorPage
            val errorPageView = ViewBindings.findChildViewById<View>(view, R.id.componentsErrorPage)
            if (errorPageView != null) {
                val errorPage = ComponentsErrorPageBinding.bind(errorPageView)
                missingId = R.id.matrixGridView
                val gridView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.matrixGridView)
                if (gridView != null) {
                    missingId = R.id.matrixProgressBar
                    // The progress bar must exist, yet only the error page and the grid are kept
                    // in the binding.
                    if (ViewBindings.findChildViewById<ProgressBar>(view, R.id.matrixProgressBar) != null) {
                        // Fails with ClassCastException if the layout root is not a
                        // ConstraintLayout.
                        view as ConstraintLayout
                        return@run ElementsMatrixLayoutBinding(errorPage, gridView)
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
    }

    override fun initialize(data: ComponentData?, dataModelMapper: ElementsDataModelMapper,
                            listener: ComponentListener, fragmentRef: WeakReference<Fragment>?) {
        super.initialize(data, dataModelMapper, listener, fragmentRef)
        matrixAdapter = MatrixAdapter(dataModelMapper)

        // Vertical grid padding before pixel conversion: 48 on tablets, 24 otherwise. Horizontal
        // padding is 10 on mobile, 64 on widescreen and 80 on other screens.
        val margin = if (isTablet()) 48 else 24

        gridPadding = if (isMobile()) {
            10.toPixel(resources)
        } else {
            if (context.isWidescreen()) 64.toPixel(resources) else 80.toPixel(resources)
        }

        binding.matrixGridView.setPadding(gridPadding, margin.toPixel(resources), gridPadding, margin.toPixel(resources))
        // With no item animator, the range rebinds from updateBadgeForVisibleRange are applied
        // without change animations.
        binding.matrixGridView.itemAnimator = null
        binding.matrixGridView.isNestedScrollingEnabled = false
        binding.matrixGridView.setHasFixedSize(true)
        binding.matrixGridView.adapter = matrixAdapter
        (binding.matrixGridView.layoutManager as? InspireGridLayoutManager)?.apply {
            recyclerView = binding.matrixGridView
            adapter = matrixAdapter
            spacing = 16.toPixel(binding.matrixGridView.resources)
        }
    }
    /**
     * Fails with ClassCastException unless data is a MatrixComponent whose link is an
     * ElementsLink. refreshData is true only for the "MOST_WATCHED_CHANNELS" population and is
     * passed to every selectNode call.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun bindComponent(data: Component, savedState: Parcelable?, componentIndex: Int) {
        super.bindComponent(data, savedState, componentIndex)

        val componentData = data as MatrixComponent

        val model = MatrixModel(
                componentData.id,
                componentData.rows,
                componentData.columns,
                componentData.link as ElementsLink,
                componentData.imageType.toString(),
                componentData.title,
                componentData.items
        )

        val refreshData = ((componentData.link as ElementsLink).population == "MOST_WATCHED_CHANNELS")

        setType(componentData.imageType)
        savedLayoutState = savedState

        if (matrixAdapter.itemCount == 0) {
            binding.componentsErrorPage.loadingView.setVisible(true)
        }

        // Created only once per view; release sets it to null, so a later bind builds a new one.
        // The !! calls throw if the service, the platform or componentScope is missing. The last
        // argument captures whether the fragment is resumed at this moment.
        if (presenter == null) {
            presenter = ElementsMatrixPresenter(
                    this,
                    componentListener,
                    AndroidIrisInterface.backgroundTasksService!!,
                    UseCaseAssembler.getElementsComponentUseCase(),
                    UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
                    UseCaseAssembler.getResolveCoverProductImageUseCase(),
                    AndroidIrisInterface.parentalControl,
                    UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ChannelService"),
                    UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ProfileService"),
                    ElementsAssemblerImpl().createSelectActionPresenter(this, fragmentRef, LaunchContentHelper.View(context, this)),
                    AndroidIrisInterface.irisPlatform!!.connectionSettings,
                    ElementsAssemblerImpl.createRefreshScheduler(componentScope!!),
                    fragmentRef?.get()?.isResumed == true
            )
        }
        // start runs on every bind, including binds that reuse an existing presenter.
        presenter?.start(model)

        // Read after start; hideLoading reads it again so the adapter follows the controller the
        // presenter holds at that point.
        matrixAdapter.paginator = presenter?.adapterController
        matrixAdapter.onItemAction = { _, position, action ->
            presenter?.selectNode(position, action, refreshData)
        }

        matrixAdapter.presenter = Assemblers.elementsProviderFactory.createChannelNodesPresenter(componentScope!!)

        // Full rebind, because the paginator, the cell size and the item action may all have
        // changed.
        matrixAdapter.notifyDataSetChanged()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Uses the grid as the target for refresh; onDetachedFromWindow and release cancel it.
        matrixAdapter.scheduleRefresh(binding.matrixGridView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        matrixAdapter.cancelRefresh()
    }

    /**
     * Columns by device and image type: mobile gives 2 for SNAPSHOT and 3 otherwise, widescreen 4
     * or 8, other screens 3 or 6. For example, a screen dimension of 1920 with a gridPadding of
     * 160 gives an availableWidth of 1600, which computeCellSize receives together with the column
     * count.
     */
    private fun setType(type: Cell.ImageType) {
        val numColumns = if (isMobile()) {
            when (type) {
                Cell.ImageType.SNAPSHOT -> 2
                else -> 3
            }
        } else {
            if (context.isWidescreen()) {
                when (type) {
                    Cell.ImageType.SNAPSHOT -> 4
                    else -> 8
                }
            } else {
                when (type) {
                    Cell.ImageType.SNAPSHOT -> 3
                    else -> 6
                }
            }
        }

        (binding.matrixGridView.layoutManager as? GridLayoutManager)?.spanCount = numColumns
        val availableWidth = context.getScreenDimension() - (gridPadding * 2)
        matrixAdapter.computeCellSize(type, availableWidth, numColumns)
    }

    override fun showVisibleRange(range: IntRange) {
        // Posted to the main looper, so the rebind runs on the UI thread later, whichever thread
        // calls this.
        Handler(Looper.getMainLooper()).post {
            matrixAdapter.updateBadgeForVisibleRange(range, binding.matrixGridView)
        }
    }

    override fun getVisibleRange(): IntRange {
        // The adapter positions of the cells laid out in the grid now
        val grid = binding.matrixGridView
        // Children that are being removed report NO_POSITION and are dropped. For example,
        // children at positions 12 to 23 give 12..23, and no children give IntRange.EMPTY.
        val positions = (0 until grid.childCount)
            .map { grid.getChildAdapterPosition(grid.getChildAt(it)) }
            .filter { it != RecyclerView.NO_POSITION }
        return if (positions.isEmpty()) IntRange.EMPTY else positions.min()..positions.max()
    }

    override fun scrollToIndex(index: Int) {
        Handler(Looper.getMainLooper()).post {
            binding.matrixGridView.scrollToPosition(index)
        }
    }

    override fun saveState(): Parcelable? {
        // Falls back to the layout manager's current snapshot only when no saved state is held.
        return savedLayoutState ?: binding.matrixGridView.layoutManager?.onSaveInstanceState()
    }
    /**
     * Hides the loader, shows the grid and rebinds everything against the presenter's current
     * adapterController.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun hideLoading() {
        matrixAdapter.paginator = presenter?.adapterController
        binding.componentsErrorPage.loadingView.setVisible(false)
        binding.matrixGridView.setVisible(true)
        matrixAdapter.notifyDataSetChanged()
    }

    override fun getPresenter(): ElementsPresenter<*>? {
        return presenter
    }
    @SuppressLint("NotifyDataSetChanged")
    override fun showError() {
        matrixAdapter.notifyDataSetChanged()
    }

    override fun isResumed(): Boolean {
        // Reports false after release, because release sets the presenter to null.
        return lifecycle.isResumed && presenter != null
    }

    /**
     * Shows the error view with the no-results text hidden; clearSelection shows the reverse. Both
     * hide the grid and the loader and drop the saved layout state.
     */
    override fun showEmpty() {
        binding.componentsErrorPage.loadingView.setVisible(false)
        binding.matrixGridView.setVisible(false)
        binding.componentsErrorPage.errorView.setVisible(true)
        binding.componentsErrorPage.noResultsTextView.setVisible(false)

        savedLayoutState = null
    }

    /**
     * Cancels refresh before releasing the presenter; setting it to null makes the next
     * bindComponent create a new one.
     */
    override fun release() {
        super.release()

        matrixAdapter.cancelRefresh()
        presenter?.release()
        presenter = null
    }

    override fun clearSelection() {
        binding.componentsErrorPage.loadingView.setVisible(false)
        binding.matrixGridView.setVisible(false)
        binding.componentsErrorPage.errorView.setVisible(false)
        binding.componentsErrorPage.noResultsTextView.setVisible(true)

        savedLayoutState = null
    }
}
