/*
 * Shows a group of horizontal strips on handheld devices as a component view driven by
 * MultistripPresenter. bindComponent has to run first: it stores the component, builds the
 * presenter and its use cases, wires up the adapter and starts a load. The presenter answers
 * through the contract callbacks: update turns the returned strips into adapter cells and
 * view-more buttons, while the error callbacks show a message or a popup. Scroll state passes from
 * bindComponent to update or saveState through savedLayoutState. release clears the presenter and
 * the component, and after that update returns at once.
 */
package tv.mirada.iris.screens.elements.multistrip

import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidcomponents.utility.LaunchContentHelper
import tv.mirada.iris.android.androidcomponents.utility.showPopup
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsMultistripLayoutBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.ElementsAssemblerImpl
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.ExecuteSelectNodeActionUseCase
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.MultiStripContract
import tv.mirada.iris.presenters.MultistripPresenter
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.MultistripModel
import tv.mirada.iris.screens.elements.ComponentViewHandheld
import tv.mirada.iris.uiframework.components.Cell
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.MultistripComponent
import tv.mirada.iris.uiframework.utils.CoreDeliveryModule
import tv.mirada.iris.uiframework.utils.isTablet
import tv.mirada.iris.uiframework.utils.isTelevision
import tv.mirada.iris.uiframework.utils.setVisible
import tv.mirada.iris.uiframework.utils.toPx
import unnamed.ShareClickListener

class MultistripHandheldComponentView(wrapper: ContextThemeWrapper) :
    ComponentViewHandheld(wrapper, null, 0, 0), MultiStripContract.View {

    private val binding: ElementsMultistripLayoutBinding =
        ElementsMultistripLayoutBinding.inflate(LayoutInflater.from(wrapper), this, true)

    private var presenter: MultistripPresenter? = null
    lateinit var multistripAdapter: MultistripAdapter

    private var component: MultistripComponent? = null
    private var savedLayoutState: Parcelable? = null
    /**
     * 5 * 60 * 1000 = 300000 ms between refreshes of the most-watched strip.
     */
    private val refreshIntervalMs: Long = 5 * 60 * 1000L //5 minutes
    /**
     * Holds the periodic refresh loop so that a later update can cancel it before starting a new
     * one.
     */
    private var updateJob: Job? = null

    override fun bindComponent(
        component: Component,
        savedState: Parcelable?,
        retainUniqueKey: Int
    ) {
        super.bindComponent(component, savedState, retainUniqueKey)
        // Both casts throw ClassCastException if the component is not a MultistripComponent or its
        // link is not an ElementsLink.
        val multistripComponent = component as MultistripComponent
        val multistripModel = MultistripModel(
            multistripComponent.pageId,
            multistripComponent.componentId,
            multistripComponent.link as ElementsLink
        )
        this.component = multistripComponent
        // Held until the first update restores it, so the scroll position survives a rebind.
        this.savedLayoutState = savedState

        val elementsAssembler = ElementsAssemblerImpl()
        val selectActionPresenter = elementsAssembler.createSelectActionPresenter(
            this,
            this.fragmentRef,
            LaunchContentHelper.View(this.context, this)
        )

        presenter = MultistripPresenter(
            this,
            componentListener,
            AndroidIrisInterface.backgroundTasksService!!,
            UseCaseAssembler.getElementsComponentUseCase(),
            UseCaseAssembler.getSelectDeliveryToBeShownUseCase(),
            UseCaseAssembler.getResolveCoverProductImageUseCase(),
            AndroidIrisInterface.parentalControl,
            ExecuteSelectNodeActionUseCase(AndroidIrisInterface.elementsService!!),
            UseCaseAssembler.getExcludeBookmarkUseCase(),
            UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ChannelService"),
            UseCaseAssembler.getSingleServiceListenerRegistrationUseCase("ProfileService"),
            selectActionPresenter,
            AndroidIrisInterface.irisPlatform!!.connectionSettings,
            Assemblers.elementsProviderFactory,
            ElementsAssemblerImpl.createCollection(),
            ElementsAssemblerImpl.createRefreshScheduler(componentScope!!),
            fragmentRef?.get()?.isResumed == true
        )

        multistripAdapter.apply {
            // Inside apply, an unqualified presenter would resolve to the adapter's own property,
            // so the qualified this is needed to reach the view's MultistripPresenter.
            onItemAction = { _, position, _ ->
                this@MultistripHandheldComponentView.presenter?.onItemSelected(position, null)
            }

            // This sets the adapter's presenter, not the view's, because the adapter is the
            // innermost receiver.
            presenter = Assemblers.elementsProviderFactory.createChannelNodesPresenter(componentScope!!)
            items = listOf()

        }

        binding.apply {
            errorTextView.text = null
            errorCodeTextView.text = null
            // The progress bar stays visible until update or showServerDownError hides it.
            stripProgressBar.setVisible(true)
        }
        presenter?.load(multistripModel)
    }

    override fun update(nodeList: ElementsNodeList) {
        // The adapter is emptied first, so the list is cleared even when the early return below is
        // taken.
        multistripAdapter.items = listOf()

        val multistripComponent = component ?: return

        with(binding) {
            val strips = presenter!!.buildStrips(isTelevision())
            val allData: ArrayList<Cell> = arrayListOf()
            strips.forEachIndexed { stripIndex, strip ->
                if (strip.third) {
                    val cellFilteredSubscribedChannels = strip.second.filter { node ->
                        CoreDeliveryModule.isChannelInList(node.delivery?.channelId) || node.cell.type == ElementsCell.Type.LINK
                    }
                    strips[stripIndex] = strip.copy(second = cellFilteredSubscribedChannels)
                }
            }
            var index = 0
            strips.forEach {
                // Only CELL nodes become adapter items. LINK and DELETE nodes become view-more
                // buttons in setViewMoreViews.
                val nodes = it.second.filter { node ->
                    node.cell.type == ElementsCell.Type.CELL
                }
                val data = dataModelMapper.mapCells(nodes)

                // The index runs across all strips. For example, strips with 3 and 2 cells get
                // indices 0 to 4, with isFirst on 0 and 3 and isLast on 2 and 4.
                data.forEach { item -> item.index = index; index++ }
                if (data.isNotEmpty()) {
                    data.first().isFirst = true
                    data.last().isLast = true

                    allData.addAll(data)
                }
            }
            multistripAdapter.items = allData
            multistripAdapter.stripData = strips

            // Start refresh job for most watched channels group
            nodeList.multistrips?.forEachIndexed { index, multistrip ->
                if (multistrip.id == "MOST_WATCHED_CHANNELS") {
                    // Cancelling first keeps only one refresh loop running when update is called
                    // again.
                    updateJob?.cancel()
                    updateJob = componentScope?.launch {
                        while (true) {
                            delay(refreshIntervalMs)
                            presenter?.refreshStrips()
                        }
                    }
                }
                // This assumes strips matches nodeList.multistrips in order and count, since it is
                // indexed by the multistrip's position.
                multistrip.nodes = strips[index].second

            }


            presenter?.nodeList = nodeList

            // A pending saved state takes priority once. After that, the current layout state is
            // saved and restored, so new items keep the scroll position.
            val layoutState =
                savedLayoutState ?: binding.stripRecyclerView.layoutManager?.onSaveInstanceState()
            binding.stripRecyclerView.layoutManager?.onRestoreInstanceState(layoutState)
            // Cleared so that later updates and saveState fall back to the live layout state.
            savedLayoutState = null

            stripProgressBar.setVisible(false)

            // Falls back to the page id when the node list has no title. The title is hidden if
            // both are empty.
            groupTitle.text = nodeList.title ?: multistripComponent.pageId
            groupTitle.setVisible(!groupTitle.text.isNullOrEmpty())
            setViewMoreViews(strips)
        }
    }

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

    private fun setViewMoreViews(strips: ArrayList<Triple<String, List<ElementsNode>, Boolean>>) {
        // Cleared first so that repeated updates do not stack duplicate buttons.
        binding. viewMoreContainer.removeAllViews()
        //Adjusted tablet UI on specific screens
        if (isTablet() && resources.displayMetrics.scaledDensity > 1.5) {
            val viewMoreLayoutParams = binding.viewMoreContainer.layoutParams as ViewGroup.MarginLayoutParams
            viewMoreLayoutParams.bottomMargin = (-34).toPx(resources)
        }
        var counter = 0
        var actionItemCounter = 0
        strips.forEach { stripData ->
            stripData.second.forEach {
                if (it.cell.type == ElementsCell.Type.LINK || it.cell.type == ElementsCell.Type.DELETE) {
                    val customViewMore = CustomViewMoreView(context)
                    customViewMore.setElementsNode(it)
                    // The index counts the earlier nodes that are neither LINK nor DELETE. For
                    // strips [CELL, CELL, LINK] and [CELL, DELETE], the LINK gets 2 and the DELETE
                    // gets 3.
                    customViewMore.setIndex(counter - actionItemCounter)
                    customViewMore.setOnClickListener(ShareClickListener(this, it, stripData, 1))
                    binding.viewMoreContainer.addView(customViewMore)
                    actionItemCounter++
                }
                counter++
            }
        }
    }

    override fun saveState(): Parcelable? {
        // Returns the state from bindComponent if update has not consumed it yet.
        return this.savedLayoutState ?: binding.stripRecyclerView.layoutManager?.onSaveInstanceState()
    }

    override fun showServerDownError() {
        with(binding) {
            errorTextView.setText(R.string.iris_error_search_server_down)
            multistripAdapter.items = listOf()
            errorCodeTextView.setText(R.string.iris_error_search_server_down_code)

            groupTitle.text = resources.getString(R.string.no_items_found)
            groupTitle.setVisible(true)
            stripProgressBar.setVisible(false)

        }
    }

    override fun getPresenter(): ElementsPresenter<*>? = presenter

    override fun isResumed(): Boolean {
        // Returns false after release, because release nulls the presenter.
        return lifecycle.isResumed && presenter != null
    }

    override fun release() {
        super.release()
        presenter?.release()
        presenter = null
        // With component null, any later update returns before touching the views.
        component = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The adapter's refresh runs only while the view is attached. onDetachedFromWindow cancels
        // it.
        multistripAdapter.scheduleRefresh(binding.stripRecyclerView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        multistripAdapter.cancelRefresh()
    }

    override fun showRemoveStripPopup(stripName: String?, callback: () -> Unit) {
        context.showPopup(
            R.string.container_magazine_remove_strip_popup_title,
            null,
            stripName?.let { context.getString(R.string.container_magazine_remove_strip_popup_text, it) },
            R.string.iris_dialog_ok,
            {
                // The callback runs only when OK is pressed. Cancel just closes the popup.
                callback.invoke()
            },
            R.string.GENERIC_CANCEL,
            {
                //Nothing to do, close popup
            }
        )
    }
    companion object {
        const val DEFAULT_INDEX = 0
    }

}
