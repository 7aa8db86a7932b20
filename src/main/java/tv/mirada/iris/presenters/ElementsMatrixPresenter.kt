/*
 * Drives a paginated grid of elements nodes. start sizes a PaginatedAdapterController from the
 * model and gives it a page loader that serves cached pages directly and fetches the rest through
 * fetchNodes. nodeListBuilder turns each page into nodes, and showNodes puts them in the adapter
 * and registers the presenter with both notification registrations. The presenter leaves those
 * registrations while a fetch is pending and rejoins them when it settles; Channels and Profiles
 * notifications reload through onServiceNotification. setItemCount shrinks the grid when a page
 * reports another total, and release clears the adapter, link and registrations.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.service.BackgroundTasksService
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.MatrixModel

/**
 * launchOverlaySearch is only forwarded to the base class; the executor is kept as a
 * MiradaExecutor for postToUi and captureAndExecute.
 */
open class ElementsMatrixPresenter(
    view: ElementsMatrixContract.View,
    listener: ComponentListener,
    executor: BackgroundTasksService,
    val componentUseCase: GetElementsComponentUseCase,
    selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase,
    val parentalControl: ParentalControl,
    val primaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    val secondaryListenerRegistration: SingleServiceListenerRegistrationUseCase,
    selectActionPresenter: SelectActionPresenter,
    connectionSettings: PlatformConnectionSettings,
    componentRefreshUseCase: ElementsRefreshSchedulerImpl,
    launchOverlaySearch: Boolean,
) : BaseElementsPresenter<ElementsMatrixContract.View, MatrixModel>(
    view,
    listener,
    componentRefreshUseCase,
    launchOverlaySearch
), ElementsMatrixContract.Presenter, ServiceNotificationListener {

    val executor: MiradaExecutor = executor
    val selectActionPresenter: SelectActionContract.Presenter = selectActionPresenter
    /**
     * Link from the last start; every page request derives its link from it, so null stops
     * loading.
     */
    var elementsLink: ElementsLink? = null
    /**
     * Total grid item count; 0 makes showNodes clear the selection instead of filling a page.
     */
    var itemCount = 0
    /**
     * Null before start, after an early return on an empty model and after release, so every use
     * goes through a safe call.
     */
    var adapterController: PaginatedAdapterController<ElementsNode>? = null
    val nodeListBuilder: NodeListBuilder =
        NodeListBuilder(
            selectDeliveryToBeShownUseCase,
            resolveCoverProductImageUseCase,
            parentalControl,
            connectionSettings
        )
    /**
     * Starts at 1; together with itemCount it decides whether start can keep the current adapter.
     */
    var columnCount: Int = 1

    /**
     * Shows the range that replacePage returns for this page. Registering both listeners
     * afterwards ends the window opened by fetchNodes, and with no adapter only the registration
     * happens.
     */
    open fun showNodes(nodeList: ElementsNodeList, pageId: Int) {
        adapterController?.let {
            if (itemCount == 0) {
                // empty result to display
                view?.clearSelection()
            } else {
                view?.showVisibleRange(it.replacePage(pageId, nodeList.nodes))
            }
        }

        primaryListenerRegistration.registerListener(this)
        secondaryListenerRegistration.registerListener(this)
    }

    /**
     * A null count is ignored. The adapter count only goes down, so with 40 slots a count of 25
     * gives 25, while 60 leaves 40.
     */
    fun setItemCount(itemCount: Int?) {
        itemCount?.let { count ->
            this.itemCount = count
            // Fewer items (a filter's) leave the grid as many slots, and their rows' height beside
            // other components; posted, as a cached page comes while the grid binds a cell.
            executor.postToUi(Runnable {
                adapterController?.let { it.itemCount = minOf(it.itemCount, count) }
                view?.hideLoading()
            })
            // Called directly, not inside the posted block.
            view?.scrollToIndex(count)
        }
    }

    /**
     * Passes null as the third argument of the delegated selection; an index without an item does
     * nothing.
     */
    open fun selectNode(index: Int, action: ElementsSelectAction, isOpenInFocus: Boolean) {
        adapterController?.getItem(index)?.let {
            selectActionPresenter.selectNode(isOpenInFocus, it as ElementsNode, null, action)
        }
    }

    /**
     * Page index 0 becomes pagination id 1, and both registrations are left before the request and
     * rejoined on either outcome. A successful page whose itemCount differs is resized first. A
     * failure shows the empty state, resets the adapter and reports under model.id, using
     * GenericError when the result has no error.
     */
    open fun fetchNodes(link: ElementsLink, index: Int, model: MatrixModel) {
        primaryListenerRegistration.removeListener(this)
        secondaryListenerRegistration.removeListener(this)
        executor.captureAndExecute(
            { view?.getVisibleRange()!! },
            { componentUseCase.getElements(link.withPaginationId((index + 1).toString())) },
            { visibleRange: IntRange, result: Result<ElementsError, ElementsComponentData> ->
                if (result.isSuccess) {
                    val pageData = result.value!!
                    if (pageData.itemCount != null && pageData.itemCount != itemCount) {
                        setItemCount(pageData.itemCount)
                    }
                    val pageNodeList = nodeListBuilder.build(pageData, true)
                    showNodes(pageNodeList, index)
                } else {
                    view?.showEmpty()
                    adapterController?.reset()
                    handleError(
                        model.id,
                        result.error ?: ElementsError.GenericError
                    )
                    primaryListenerRegistration.registerListener(this)
                    secondaryListenerRegistration.registerListener(this)
                }
            }
        )
    }

    /**
     * An empty model clears the selection and leaves any earlier adapter in place.
     */
    override fun start(model: MatrixModel) {
        elementsLink = model.link
        if (model.itemCount == 0) {
            view?.clearSelection()
            return
        }

        // The same itemCount and columnCount as the last build (for example 40 and 4 twice) only
        // resets the controller. Its loader then still holds the model from the start that built
        // it, and fetchNodes receives that model.
        if (adapterController != null && itemCount == model.itemCount && columnCount == model.columnCount) {
            adapterController?.reset()
        } else {
            columnCount = model.columnCount
            itemCount = model.itemCount
            adapterController = PaginatedAdapterController(
                itemCount,
                columnCount,
                { index ->
                    elementsLink?.withPaginationId((index + 1).toString())
                        ?.let { link ->
                            view?.let {
                                // A cached page is shown without a request and without
                                // unregistering first; only a cache miss goes through fetchNodes.
                                componentUseCase.getCachedElements(link)?.let {
                                    if (it.itemCount != null && it.itemCount != itemCount) {
                                        setItemCount(it.itemCount)
                                    }
                                    showNodes(nodeListBuilder.build(it, true), index)
                                } ?: fetchNodes(link, index, model)
                            }
                        }
                }
            )
        }
    }

    /**
     * super.release runs first; afterwards page requests stop, as both the adapter and the link
     * are null.
     */
    override fun release() {
        super.release()
        adapterController = null
        elementsLink = null
        primaryListenerRegistration.removeListener(this)
        secondaryListenerRegistration.removeListener(this)
    }

    /**
     * Reloads with getOtherElements(1) and shows the result as the page numbered by the first
     * visible index; failed reloads and all other types are ignored.
     */
    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            NotificationTypes.Channels.key, NotificationTypes.Profiles.key -> {
                executor.captureAndExecute(
                    { view?.getVisibleRange()!! },
                    { _ -> componentUseCase.getOtherElements(1) },
                    { visibleRange: IntRange, result: Result<ElementsError, ElementsComponentData> ->
                        if (result.isSuccess) {
                            val pageData = result.value!!
                            val pageNodeList = nodeListBuilder.build(pageData, true)
                            showNodes(pageNodeList, visibleRange.first)
                        }
                    }
                )
            }
            else -> {
                // Do nothing
            }
        }
    }
}
