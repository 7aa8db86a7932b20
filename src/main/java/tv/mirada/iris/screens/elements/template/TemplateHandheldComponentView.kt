/*
 * Shows a grid-based template component on phones and tablets: bindComponent builds an
 * ElementsTemplatePresenter, resets the header and starts loading the component's link, and the
 * presenter answers through onTemplateCellsListObtained or showServerError. Cell sizes and
 * positions come in template units and are scaled to pixels by the grid width divided by the
 * number of narrow cells in a row. The holders list and the grid's child views are cleared
 * together by clearGrid before every rebuild, on error and on release. A main-thread handler posts
 * a minute-delayed MinuteTickRunnable while the view is attached and drops it on detach.
 */
package tv.mirada.iris.screens.elements.template

import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsTemplateLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.ElementsTemplateContract
import tv.mirada.iris.presenters.ElementsTemplatePresenter
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.screens.elements.cell.SnapshotViewHolder
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.TemplateComponent
import tv.mirada.iris.uiframework.utils.ChannelNodesPresenter
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.getScreenDimension
import tv.mirada.iris.uiframework.utils.isMobile
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.setVisible
import unnamed.ActionClickListener
import unnamed.MinuteTickRunnable

/**
 * Template view for mobile and tablet devices
 */
class TemplateHandheldComponentView(context: ContextThemeWrapper) :
    ComponentViewHandheld(context, null, 0, 0), ElementsTemplateContract.View {

    /**
     * Horizontal inset on each side of the grid: 64 dp on tablets, 10 dp otherwise; it reduces
     * gridWidth and is added to every cell's start margin.
     */
    private val sideMargin =
        dpToPx(if (isTablet()) 64 else 10, resources)
    /**
     * Fixed grid height used while loading or after an error; once cells arrive the grid switches
     * to wrap content.
     */
    private val gridHeight =
        dpToPx(if (isTablet()) 324 else 404, resources)
    /**
     * Pixel width available to cells, used as the numerator of the template-unit ratio.
     */
    private val gridWidth = context.getScreenDimension() - sideMargin * 2
    private var channelPresenter: ChannelNodesPresenter? = null
    /**
     * Mirrors the snapshot holders whose click targets are in the grid; clearGrid empties both
     * together so they stay in step.
     */
    internal val holders = arrayListOf<SnapshotViewHolder>()
    private var presenter: ElementsTemplatePresenter? = null
    /**
     * Main-thread handler shared by the attach and detach callbacks.
     */
    internal val handler = Handler(Looper.getMainLooper())

    private val binding = ElementsTemplateLayoutBinding.bind(
        LayoutInflater.from(context).inflate(
            R.layout.elements_template_layout,
            this,
            false
        ).also { addView(it) }
    )

    /**
     * Call order matters: super runs first, the presenter is built before the cast so a
     * non-template component still fails with a ClassCastException, and start runs last, after the
     * old grid is cleared. componentScope, the background tasks service and the platform are
     * asserted non-null and throw if missing.
     */
    override fun bindComponent(component: Component, componentState: Parcelable?, position: Int) {
        super.bindComponent(component, componentState, position)

        presenter = ElementsTemplatePresenter(
            view = this,
            dataModelMapper = componentListener,
            dataProvider = AndroidIrisInterface.backgroundTasksService!!,
            componentUseCase = UseCaseAssembler.getElementsComponentUseCase(),
            selectDeliveryUseCase = UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
            coverImageUseCase = UseCaseAssembler.getResolveCoverProductImageUseCase(),
            parentalControlUseCase = AndroidIrisInterface.parentalControl,
            channelServiceUseCase = UseCaseAssembler
                .getSingleServiceListenerRegistrationUseCase("ChannelService"),
            contentProgressObserverUseCase = UseCaseAssembler
                .getSingleServiceListenerRegistrationUseCase("ProfileService"),
            selectActionPresenter = ElementsAssemblerImpl().createSelectActionPresenter(
                view = this,
                fragmentReference = fragmentRef,
                launchContentView = LaunchContentHelper.View(context, this)
            ),
            connectionSettings = AndroidIrisInterface.irisPlatform!!.connectionSettings,
            feedbackManager = ElementsAssemblerImpl.createCollection(),
            refreshScheduler = ElementsAssemblerImpl.createRefreshScheduler(componentScope!!),
            isFragmentResumed = fragmentRef?.get()?.isResumed == true,
        )

        // Smart-casts component so title and link can be read below.
        component as TemplateComponent

        channelPresenter = Assemblers.elementsProviderFactory.createChannelNodesPresenter(componentScope!!)

        binding.templateTitle.text = component.title
        // Clears any error text left by a previous showServerError before the new load.
        binding.templateErrorTextView.text = null
        binding.templateErrorCodeTextView.text = null
        binding.templateProgressBar.setVisible(true)

        clearGrid()

        presenter?.start(component.link as ElementsLink)
    }

    override fun onTemplateCellsListObtained(
        template: ElementsNodeList,
        narrowCellsInRow: Int,
    ) {
        binding.templateProgressBar.setVisible(false)
        // Rebuilds from scratch on each delivery so repeated results never add duplicate cells.
        clearGrid()

        // A null template title keeps the title set from the component in bindComponent.
        template.title?.let {
            binding.templateTitle.text = it
        }

        binding.templateGrid.updateLayoutParams {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // LINK cells become the action button, every other cell becomes a card in the grid.
        val linkElementNodes = template.nodes.filter {
            it.cell.type == ElementsCell.Type.LINK
        }
        val cardElementNodes = template.nodes.filter {
            it.cell.type != ElementsCell.Type.LINK
        }

        // Index within the full node list, not the filtered one; when there is no link node this
        // is -1.
        val linkElementNodeIndex = template.nodes.indexOf(linkElementNodes.firstOrNull())
        val cards = dataModelMapper.mapCells(cardElementNodes)

        val actionButtonCell = dataModelMapper.mapCells(linkElementNodes).firstOrNull()
        // The listener is set even when the button is hidden, using a null cell in that case.
        binding.templateActionButton.setVisible(actionButtonCell != null)
        binding.templateActionButton.setOnClickListener(
            ActionClickListener(this, linkElementNodeIndex, actionButtonCell)
        )

        // pixels per template unit
        val ratio = gridWidth.toFloat() / narrowCellsInRow

        // Example: gridWidth 1000 px over 2000 narrow units gives ratio 0.5; a tablet cell 960
        // wide, with dpToPx(6) returning 18, becomes (960 − 18) × 0.5 = 471 px wide.
        cards.forEachIndexed { index, snapshot ->
            val holder = SnapshotViewHolder(this, null).apply {
                this.presenter = channelPresenter
            }

            // Added before its view goes in the grid so holders matches the grid's children.
            holders.add(holder)

            // A cell without a size or position throws here; a size outside 240/480/960 wide or
            // 135/270/540 high maps to 0, which yields a zero-sized view.
            val cellSize = snapshot.templateSize!!
            val narrowCellHuWidth = if (isMobile()) {
                when (cellSize.width) {
                    240 -> {
                        240 - dpToPx(3, resources)
                    }

                    480 -> {
                        480 - dpToPx(0, resources)
                    }

                    960 -> {
                        960 - dpToPx(0, resources)
                    }

                    else -> {
                        0
                    }
                }
            } else {
                when (cellSize.width) {
                    240 -> {
                        240 - dpToPx(4, resources)
                    }

                    480 -> {
                        480 - dpToPx(12, resources)
                    }

                    960 -> {
                        960 - dpToPx(6, resources)
                    }

                    else -> {
                        0
                    }
                }
            }

            // Height adjustment per device type; on mobile the 270 case subtracts a negative
            // value, so the cell grows by 2 dp.
            val narrowCellVuHeight = if (isMobile()) {
                when (cellSize.height) {
                    135 -> {
                        135 - dpToPx(0, resources)
                    }

                    270 -> {
                        270 - dpToPx(-2, resources)
                    }

                    540 -> {
                        540 - dpToPx(0, resources)
                    }

                    else -> {
                        0
                    }
                }
            } else {
                when (cellSize.height) {
                    135 -> {
                        135 - dpToPx(4, resources)
                    }

                    270 -> {
                        270 - dpToPx(6, resources)
                    }

                    540 -> {
                        540 - dpToPx(6, resources)
                    }

                    else -> {
                        0
                    }
                }
            }

            val cellPosition = snapshot.templatePosition!!
            // Picks the first argument on mobile and the second otherwise, so each margin case
            // below lists its mobile and non-mobile adjustment in one call.
            val onMobileFactorProvider: (Int, Int) -> Int =
                if (isMobile()) { { mobileSpecificValue, _ -> mobileSpecificValue } }
                else { { _, nonMobileValue -> nonMobileValue } }

            // Only x values of 240, 960 and 1440 get an offset; any other x, including 0, starts
            // at the side margin. The ratio is applied before sideMargin is added, so the inset
            // stays in plain pixels.
            val marginStart = (when (cellPosition.x) {
                240 -> 240 - dpToPx(onMobileFactorProvider(-3, 6), resources)
                960 -> 960 - dpToPx(onMobileFactorProvider(0, -8), resources)
                1440 -> 1440 - dpToPx(onMobileFactorProvider(0, -12), resources)
                else -> 0
            } * ratio).toInt()

            // Only y values of 270 and 405 get a top offset; any other row sits at the top of the
            // grid.
            val marginTop = when (cellPosition.y) {
                270 -> ((270 - dpToPx(onMobileFactorProvider(-4, 0), resources)) * ratio).toInt()
                405 -> ((405 - dpToPx(onMobileFactorProvider(-6, 0), resources)) * ratio).toInt()
                else -> 0
            }

            val gridItemLayoutParams = FrameLayout.LayoutParams(
                /* width = */ (narrowCellHuWidth * ratio).toInt(),
                /* height = */ (narrowCellVuHeight * ratio).toInt()
            )

            gridItemLayoutParams.marginStart = marginStart + sideMargin
            gridItemLayoutParams.topMargin = marginTop

            with(binding.templateGrid) {
                this.addView(holder.clickTarget, gridItemLayoutParams)
            }

            // The click listener reads presenter when clicked, so after release it does nothing.
            holder.bind(
                position = index,
                clickListener = { _, position, action ->
                    presenter?.selectAction(position, action, false)
                },
                cell = snapshot
            )
        }
    }

    /**
     * Restores the fixed grid height so the empty grid keeps its space while loading or showing an
     * error.
     */
    private fun clearGrid() {
        holders.clear()
        binding.templateGrid.removeAllViews()
        binding.templateGrid.updateLayoutParams {
            height = gridHeight
        }
    }

    /**
     * Hides the spinner and empties the grid so only the error text and code remain.
     */
    override fun showServerError() {
        val errorMsg = context.getString(R.string.iris_error_search_server_down)
        val errorCode = context.getString(R.string.iris_error_search_server_down_code)

        binding.templateErrorTextView.text = errorMsg
        binding.templateErrorCodeTextView.text = errorCode
        binding.templateProgressBar.setVisible(false)

        clearGrid()
    }

    override fun getPresenter(): ElementsPresenter<*>? {
        return presenter
    }

    /**
     * False after release, because presenter is then null, even if the lifecycle is resumed.
     */
    override fun isResumed(): Boolean {
        return lifecycle.isResumed && presenter != null
    }

    /**
     * Nulls the presenter after releasing it so later callbacks and clicks are ignored.
     */
    override fun release() {
        super.release()

        presenter?.release()
        presenter = null

        clearGrid()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removes anything pending first, so attaching again never leaves two ticks queued.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(MinuteTickRunnable(this, 3), 60000L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending tick so nothing runs against a detached view.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val defaultIndex = 0
    }
}
