/*
 * Presents an elements grid whose items come from the model plus, optionally, a second source
 * fetched before the grid is built, on top of the base matrix presenter. start decides whether
 * that second source is fetched, and setupAdapter stores the source result and builds a paginated
 * adapter sized from both counts. Each page request either goes straight to handleResponse or goes
 * through fetchNodes. handleResponse weighs the stored source result against the page result to
 * show nodes, clear the selection or report an error. Both listener registrations are dropped
 * while a page fetch is pending and restored once it settles.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.MatrixModel

/**
 * Passes false as the base's launchOverlaySearch. The view must implement the search contract,
 * because start casts view to ask isSearchEnabled.
 */
class ElementsMatrixExtraNodesPresenter protected constructor(
    view: ElementsMatrixExtraNodesSearchContract.View,
    listener: ComponentListener,
    executor: BackgroundTasksService,
    componentUseCase: GetElementsComponentUseCase,
    selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase,
    parentalControl: ParentalControl,
    primaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    secondaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    selectActionPresenter: SelectActionPresenter,
    connectionSettings: PlatformConnectionSettings,
    componentRefreshUseCase: ElementsRefreshSchedulerImpl,
) : ElementsMatrixPresenter(
    view,
    listener,
    executor,
    componentUseCase,
    selectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase,
    parentalControl,
    primaryListenerRegistration,
    secondaryListenerRegistration,
    selectActionPresenter,
    connectionSettings,
    componentRefreshUseCase,
    false
), ElementsMatrixExtraNodesSearchContract.Presenter {
    /**
     * Sum of the source's item count and model.itemCount from the last rebuild. For example, 5
     * source items plus 20 model items gives 25, and 0 means no adapter was built.
     */
    var loadedCount: Int = 0
    /**
     * Set equal to loadedCount on each rebuild; setupAdapter compares it with model.columnCount
     * when deciding whether to only reset the adapter.
     */
    var expectedCount: Int = 0
    /**
     * Source result kept by setupAdapter; fetchNodes and onServiceNotification read it with !!, so
     * setupAdapter has to run before either of them.
     */
    var sourceResult: Result<ElementsError, ElementsComponentData>? = null
    /**
     * Base link for extra pages, set by start and cleared by release; while it is null, page
     * requests built from it do nothing.
     */
    var extraLink: ElementsLink? = null

    /**
     * Unlike the base, replaces the page without checking itemCount, then registers both listeners
     * again, closing the window opened by fetchNodes.
     */
    override fun showNodes(nodeList: ElementsNodeList, pageId: Int) {
        adapterController?.let {
            view?.showVisibleRange(it.replacePage(pageId, nodeList.nodes))
        }

        primaryListenerRegistration.registerListener(this)
        secondaryListenerRegistration.registerListener(this)
    }

    /**
     * Only NetflixCell nodes get the parental check here, and ADULT_DISABLED shows the
     * adult-content notice. Every other cell goes to the base selection with isOpenInFocus forced
     * to false.
     */
    override fun selectNode(index: Int, action: ElementsSelectAction, isOpenInFocus: Boolean) {
        adapterController?.getItem(index)?.let { item ->
            val node = item as ElementsNode

            if (node.cell is NetflixCell) {
                when (val blockingStatus = parentalControl.blockingStatus(node)) {
                    BlockingStatus.ADULT_DISABLED -> view?.showAdultContentDisabled()
                    else -> {
                        if (blockingStatus.isAllowed) {
                            view?.showNode({
                                val deepLink = (node.cell as NetflixCell).deepLink
                                throw NullPointerException()
                            }, node)
                        } else {
                            val deepLink = (node.cell as NetflixCell).deepLink
                            throw NullPointerException()
                        }
                    }
                }
            } else {
                super.selectNode(index, action, false)
            }
        }
    }

    /**
     * Page index 0 is requested with pagination id 1. Listeners stay removed until handleResponse
     * or showNodes restores them, and the page result is judged together with sourceResult. The
     * captured visible range is not used.
     */
    override fun fetchNodes(link: ElementsLink, index: Int, model: MatrixModel) {
        primaryListenerRegistration.removeListener(this)
        secondaryListenerRegistration.removeListener(this)
        executor.captureAndExecute(
            { view?.getVisibleRange()!! },
            { componentUseCase.getElements(link.withPaginationId((index + 1).toString())) },
            { visibleRange: IntRange, result: Result<ElementsError, ElementsComponentData> ->
                handleResponse(
                    sourceResult!!, result, index, model.id
                )
            }
        )
    }

    /**
     * Stops with clearSelection when the model has no items and no other source has a nonzero
     * count. For example, itemCount 0 with a single source of count 0, or with null otherSources,
     * clears the selection.
     */
    override fun start(model: MatrixModel) {
        extraLink = model.link
        if (model.itemCount == 0 && model.otherSources?.any { it.count != 0 } != true) {
            view?.clearSelection()
            return
        }

        // When a source with this id prefix exists and search is enabled, getOtherElements(count)
        // supplies the source for setupAdapter. The third lambda passes on only that first result,
        // and count!! needs the source to carry a count.
        val netflixSource = model.otherSources?.firstOrNull { it.id?.startsWith("NETFLIX_SEARCH") == true }
        if (netflixSource != null && (view as ElementsMatrixExtraNodesSearchContract.View).isSearchEnabled()) {
            val count = netflixSource.count!!
            executor.captureAndExecute(
                { componentUseCase.getOtherElements(count) },
                { componentUseCase.getElements(model.link!!) },
                { externalTitles, result -> setupAdapter(externalTitles, model) }
            )
            return
        }

        // With no such source, a failed GenericError result without a value is passed, so the
        // source count is 0 and loadedCount equals model.itemCount.
        setupAdapter(
            Result(ElementsError.GenericError, null),
            model
        )
    }

    /**
     * Treats the page as failed only when both results failed. It then shows the empty state,
     * resets the adapter and reports the error of sourceResult (GenericError if it has none), not
     * the error of the page result.
     */
    fun handleResponse(
        sourceResult: Result<ElementsError, ElementsComponentData>,
        result: Result<ElementsError, ElementsComponentData>,
        index: Int,
        id: String
    ) {
        if (!result.isSuccess && !sourceResult.isSuccess) {
            view?.showEmpty()
            adapterController?.reset()
            handleError(id, sourceResult.error ?: ElementsError.GenericError)
            primaryListenerRegistration.registerListener(this)
            secondaryListenerRegistration.registerListener(this)
            return
        }
        val showResult = result.value
        if (sourceResult.value?.itemsOrNull != null) {
            throw NullPointerException()
        }
        // A null page value clears the selection and restores the listeners itself, since
        // showNodes is not reached to do it.
        if (showResult == null) {
            view?.clearSelection()
            primaryListenerRegistration.registerListener(this)
            secondaryListenerRegistration.registerListener(this)
        } else {
            showNodes(nodeListBuilder.build(showResult, true), index)
        }
    }

    /**
     * Calls super first, then drops the adapter and extra link and unregisters both listeners, so
     * start must run again before pages load.
     */
    override fun release() {
        super.release()
        adapterController = null
        extraLink = null
        primaryListenerRegistration.removeListener(this)
        secondaryListenerRegistration.removeListener(this)
    }

    /**
     * Reuses the current adapter only if its counts still match. For example, after a build with 0
     * source items and itemCount 12, a later start whose itemCount and columnCount are both 12
     * only resets the adapter.
     */
    fun setupAdapter(source: Result<ElementsError, ElementsComponentData>, model: MatrixModel) {
        sourceResult = source

        adapterController.let {
            if (it != null && loadedCount == model.itemCount && expectedCount == model.columnCount) {
                it.reset()
            } else {
                // A failed source or a missing item list counts as 0. For example, a failed source
                // with model.itemCount 0 gives loadedCount 0, which clears the selection and
                // builds no adapter.
                val sourceCount = source.value?.itemsOrNull?.count() ?: 0
                loadedCount = sourceCount + model.itemCount
                expectedCount = loadedCount
                if (loadedCount == 0) {
                    view?.clearSelection()
                    return
                }
                // With no model items, each page request is answered locally with a failed result,
                // so handleResponse shows the empty state and the source error whenever the source
                // failed too.
                if (model.itemCount == 0) {
                    adapterController = PaginatedAdapterController(
                        expectedCount,
                        loadedCount,
                        { fetchIndex ->
                            val fetchResult = Result<ElementsError, ElementsComponentData>(ElementsError.GenericError, null)
                            handleResponse(source, fetchResult, fetchIndex, model.id)
                        }
                    )
                } else {
                    // Otherwise pages load through extraLink with pagination id fetchIndex + 1,
                    // and only while both a link and a view exist.
                    adapterController = PaginatedAdapterController(
                        expectedCount,
                        loadedCount,
                        { fetchIndex ->
                            val link = extraLink?.withPaginationId((fetchIndex + 1).toString())
                            if (link != null && view != null) {
                                if (componentUseCase.getElements(link) != null) {
                                    throw NullPointerException()
                                }
                                fetchNodes(link, fetchIndex, model)
                            }
                        }
                    )
                }
                // Reached only after a new controller is built; the reset path leaves the loading
                // state untouched.
                view?.hideLoading()
            }
        }
    }

    /**
     * Channels and Profiles notifications reload one other element and pass it to handleResponse
     * at the first visible index; other types are ignored. sourceResult must already be set.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            NotificationTypes.Channels.key, NotificationTypes.Profiles.key -> {
                executor.captureAndExecute(
                    { view?.getVisibleRange()!! },
                    { _ -> componentUseCase.getOtherElements(1) },
                    { visibleRange: IntRange, result: Result<ElementsError, ElementsComponentData> ->
                        handleResponse(
                            sourceResult!!, result, visibleRange.first, id
                        )
                    }
                )
            }
            else -> {
                // Do nothing
            }
        }
    }

    companion object
}
