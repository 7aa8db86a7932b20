/*
 * Shows one strip of items on a handheld page and drives it through a SimpleStripPresenter built
 * fresh on every bindComponent. The presenter loads nodes and calls back into update,
 * showServerError, showError, showRemoveConfirmation and onActionType; update fills the adapter,
 * picks the action button and applies any saved scroll state. stripComponent, pendingState,
 * serviceSelected and refreshJob are shared between these callbacks. bindComponent must run before
 * update has any effect, and release stops the presenter and the periodic refresh of
 * most-watched-channels strips.
 */
package tv.mirada.iris.screens.elements.strip

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Rect
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidcomponents.utility.showPopup
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsStripLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.ExecuteSelectNodeActionUseCase
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.SimpleStripContract
import tv.mirada.iris.presenters.SimpleStripPresenter
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.StripModel
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.StripComponent
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule
import tv.mirada.iris.uiframework.utils.dpToPx
import tv.mirada.iris.uiframework.utils.setVisible

/**
 * Handheld view for a strip component.
 *
 * - Select actions (view all / remove) are delegated to SimpleStripPresenter
 * - Most-watched-channels strips are refreshed periodically through the presenter
 */
@SuppressLint("ViewConstructor")
class StripHandheldComponentView(wrapper: ContextThemeWrapper) :
    ComponentViewHandheld(wrapper, null, 0, 0), SimpleStripContract.View {

    /**
     * Must be assigned before bindComponent or window attach/detach, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stripAdapter: StripAdapter
    private var stripPresenter: SimpleStripPresenter<SimpleStripContract.View>? = null
    private var stripComponent: StripComponent? = null

    /**
     * Restore state handed to bindComponent; it waits here until the first update applies it or a
     * server error drops it, and saveState returns it unchanged meanwhile so an unapplied state is
     * not replaced by the empty list's state.
     */
    private var pendingState: Parcelable? = null
    /**
     * Set only for LAST_CHANNELS strips on a SERVICE action; while true, saveState returns null,
     * and nothing in this class resets it.
     */
    private var serviceSelected: Boolean = false

    /**
     * 5 × 60,000 = 300,000 ms, i.e. five minutes between most-watched refreshes.
     */
    private val refreshIntervalMs = 5 * 60_000L
    private var refreshJob: Job? = null

    private val binding = ElementsStripLayoutBinding.inflate(LayoutInflater.from(wrapper), this, true)

    companion object {
        const val NO_ELEMENT = 0
    }

    /**
     * Requires a StripComponent with an ElementsLink, plus non-null componentScope and
     * componentListener; any other input throws from the casts or !!. autoRefresh is false when
     * the fragment reference is gone or not resumed.
     */
    override fun bindComponent(component: Component, contentState: Parcelable?, position: Int) {
        super.bindComponent(component, contentState, position)
        component as StripComponent

        val model = StripModel(component.itemCount, component.componentId, component.link as ElementsLink)
        val isMostWatched = component.population == StripComponent.Population.MOST_WATCHED_CHANNELS

        stripComponent = component
        pendingState = contentState

        val genericResourcesDispatcher = LaunchContentHelper.View(context, this)
        val scope = componentScope!!

        stripPresenter = SimpleStripPresenter(
            this,
            componentListener!!,
            executor = Assemblers.miradaExecutor,
            elementsComponentUseCase = UseCaseAssembler.getElementsComponentUseCase(),
            selectDeliveryToBeShownUseCase = UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
            resolveCoverProductImageUseCase = UseCaseAssembler.getResolveCoverProductImageUseCase(),
            parentalControl = AndroidIrisInterface.parentalControl,
            executeSelectNodeActionUseCase = ExecuteSelectNodeActionUseCase(AndroidIrisInterface.elementsService!!),
            excludeBookmarkUseCase = UseCaseAssembler.getExcludeBookmarkUseCase(),
            channelsListListenerRegistrationUseCase = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ChannelService"),
            userProfileListenerRegistrationUseCase = UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ProfileService"),
            selectActionPresenter = ElementsAssemblerImpl().createSelectActionPresenter(
                view = this,
                fragmentReference = fragmentRef,
                launchContentView = genericResourcesDispatcher
            ),
            platformConnectionSettings = AndroidIrisInterface.irisPlatform!!.connectionSettings,
            elementsProviderFactory = Assemblers.elementsProviderFactory,
            parentalCache = ElementsAssemblerImpl.createCollection(),
            taskScheduler = ElementsAssemblerImpl.createRefreshScheduler(scope),
            autoRefresh = fragmentRef?.get()?.isResumed ?: false
        )

        // isMostWatched is captured at bind time; the adapter's index and action are forwarded
        // unchanged.
        stripAdapter.onItemAction = { _, index, elementsAction ->
            stripPresenter?.selectNode(isMostWatched, index, elementsAction, false, false)
        }

        stripAdapter.presenter = Assemblers.elementsProviderFactory.createChannelNodesPresenter(componentScope!!)

        // Clears items and error texts so a rebound view does not show the previous strip while
        // loading; the progress bar stays until update or showServerError hides it.
        stripAdapter.submitList(emptyList())
        binding.errorTextView.text = null
        binding.errorCodeTextView.text = null

        setVisible(binding.stripActionButton, false)
        binding.stripTitle.text = component.title

        setVisible(binding.stripSubtitle, false)
        setVisible(binding.stripProgressBar, true)

        // Loading is asynchronous; results arrive through update.
        stripPresenter?.start(model)
    }

    override fun update(nodeList: ElementsNodeList) {
        val currentComponent = stripComponent ?: return
        // indexOfFirst yields -1 when no LINK or DELETE node exists, and getOrNull(-1) gives null,
        // which hides the button.
        val actionNodeIndex = nodeList.nodes.indexOfFirst {
            it.cell.type == ElementsCell.Type.LINK || it.cell.type == ElementsCell.Type.DELETE
        }
        val actionNode = nodeList.nodes.getOrNull(actionNodeIndex)

        setVisible(binding.stripActionButton, actionNode != null)
        // The listener is set even when the button is hidden; with a null actionNode a click does
        // nothing.
        binding.stripActionButton.setOnClickListener {
            actionNode?.let { stripPresenter?.onActionNodeClicked(it) }
        }

        binding.stripActionButton.text = actionNode?.cell?.type?.let { type ->
            when (type) {
                ElementsCell.Type.LINK -> context.getString(R.string.view_all)
                ElementsCell.Type.DELETE -> context.getString(R.string.container_magazine_remove_strip_button_text)
                else -> {
                    null
                }
            }
        }

        // Only plain CELL nodes are shown; LINK and DELETE nodes drive the action button instead.
        val cells = nodeList.nodes.filter {
            it.cell.type == ElementsCell.Type.CELL
        }

        val cellsMapped = if (currentComponent.population == StripComponent.Population.MOST_WATCHED_CHANNELS) {
            // Keeps nodes whose channel passes isChannelInList plus LINK nodes, and writes this
            // filtered list back into the presenter so it works on the same nodes the strip shows.
            val filteredCells = nodeList.nodes
                .filter { CoreDeliveryModule.isChannelInList(it.delivery?.channelId) || it.cell.type == ElementsCell.Type.LINK }
                .also { stripPresenter?.nodeList?.nodes = it }
            val filteredList = filteredCells.filter { it.cell.type == ElementsCell.Type.CELL }
            dataModelMapper.mapChannelCells(
                cells = filteredList,
                itemCount = stripComponent?.itemCount!!,
                deliveryListConfiguration = stripComponent?.deliveryListConfiguration
            )
        } else dataModelMapper.mapCells(cells)

        val title = nodeList.title

        // A null list title keeps the title set at bind time.
        if (title != null) binding.stripTitle.text = title

        // When the component has a population and the list brings a non-blank title, the list
        // title becomes the main title and the component title moves to the subtitle (for example
        // component "Picks" with list title "For you" shows "For you" over "Picks"); most-watched
        // strips never get a subtitle.
        val hasSubtitle = currentComponent.population != null && !title.isNullOrBlank()

        if (hasSubtitle && currentComponent.population != StripComponent.Population.MOST_WATCHED_CHANNELS) {
            binding.stripSubtitle.text = currentComponent.title
            val sub = binding.stripSubtitle.text
            setVisible(binding.stripSubtitle, !sub.isNullOrBlank())

            binding.stripTitle.text = title
        }

        // This uses the subtitle's visibility as this update leaves it.
        val anchorView = binding.stripSubtitle.takeIf { it.isVisible } ?: binding.stripTitle
        (binding.stripActionButton.layoutParams as ConstraintLayout.LayoutParams).topToBottom = anchorView.id
        // Reassigning the same params makes the view apply the changed constraint.
        binding.stripActionButton.layoutParams = binding.stripActionButton.layoutParams

        stripAdapter.submitList(cellsMapped)
        setVisible(binding.stripProgressBar, false)

        // For LAST_CHANNELS strips a saved scroll position is discarded when the hash of item keys
        // differs from the one saved, since the items changed; other populations restore it
        // regardless.
        val state = pendingState as? StripState
        val recyclerState = when {
            state == null -> null
            state.cellsHash != stripAdapter.items.map { it.key }
                .hashCode() && currentComponent.population == StripComponent.Population.LAST_CHANNELS -> null

            else -> state.layoutState
        }
        binding.stripRecyclerView.layoutManager?.onRestoreInstanceState(recyclerState)
        // Cleared so later updates do not reapply it and saveState reads the live layout state.
        pendingState = null

        // Every update restarts the timer, so the next refresh comes five minutes after the latest
        // update, including updates caused by the refresh itself; the loop ends only when the job
        // or componentScope is cancelled.
        if (currentComponent.population == StripComponent.Population.MOST_WATCHED_CHANNELS) {
            refreshJob?.cancel()
            refreshJob = componentScope?.launch {
                while (true) {
                    delay(refreshIntervalMs)
                    stripPresenter?.refreshStrip()
                }
            }
        }
    }

    override fun onActionType(actionType: ElementsSelectAction.Type) {
        when (actionType) {
            ElementsSelectAction.Type.SERVICE -> {
                if (stripComponent?.population == StripComponent.Population.LAST_CHANNELS) {
                    serviceSelected = true
                }
            }

            else -> Unit
        }
    }

    /**
     * Empties the strip, shows the server-down texts and drops any pending restore state.
     */
    override fun showServerError() {
        val errorTextPlaceholder = context.getString(R.string.iris_error_search_server_down)
        val errorCodePlaceholder = context.getString(R.string.iris_error_search_server_down_code)

        setVisible(binding.stripProgressBar, false)
        stripAdapter.submitList(emptyList())
        binding.errorTextView.text = errorTextPlaceholder
        binding.errorCodeTextView.text = errorCodePlaceholder

        pendingState = null
    }

    /**
     * Popup for a failed delete; its confirm callback does nothing.
     */
    override fun showError() {
        context.showPopup(
            R.string.alert_dialog_warning_title,
            context.getString(R.string.iris_error_cw_delete_item_code),
            context.getString(R.string.iris_error_cw_delete_item),
            R.string.iris_dialog_ok,
            { },
            null,
            null
        )
    }

    /**
     * Returns the pending state if one is still unapplied, else wraps the live layout state with
     * the hash of current item keys for comparison in update; null when there is no layout manager
     * or a service was selected.
     */
    override fun saveState(): Parcelable? = (pendingState ?: binding.stripRecyclerView.layoutManager?.onSaveInstanceState()?.let { recyclerState ->
        StripState(
            cellsHash = stripAdapter.items.map { it.key }.hashCode(),
            layoutState = recyclerState
        )
    })
        // avoid recycler state to be restored when a service selection is made
        .takeIf { !serviceSelected }

    override fun getPresenter(): ElementsPresenter<*>? = stripPresenter

    /**
     * False after release because the presenter is then null.
     */
    override fun isResumed(): Boolean = lifecycle.isResumed && stripPresenter != null

    /**
     * Nulling stripComponent makes any late update return early; cancelling refreshJob stops the
     * most-watched loop.
     */
    override fun release() {
        super.release()
        stripPresenter?.release()
        stripPresenter = null
        stripComponent = null
        refreshJob?.cancel()
    }

    /**
     * Adapter refresh runs only while the view is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stripAdapter.scheduleRefresh(binding.stripRecyclerView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stripAdapter.cancelRefresh()
    }

    /**
     * Without a strip title the popup has no message text; OK runs onConfirm and cancel does
     * nothing.
     */
    override fun showRemoveConfirmation(stripTitle: String?, onConfirm: () -> Unit) {
        context.showPopup(
            R.string.container_magazine_remove_strip_popup_title,
            null,
            stripTitle?.let {
                context.getString(R.string.container_magazine_remove_strip_popup_text, it)
            },
            R.string.iris_dialog_ok,
            { onConfirm() },
            R.string.GENERIC_CANCEL,
            { }
        )
    }

    /**
     * Adds a 10 dp left offset to the item at adapter position 0 only; other positions, including
     * NO_POSITION for removed views, keep the default offsets.
     */
    class InBetweenStripsDecorator(resources: Resources) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)

            when (position) {
                0 -> outRect.set(10.dpToPx, 0, 0, 0)
                else -> Unit
            }
        }
    }
}
