/*
 * start stores the link and id, then fetches the component through the executor and drops any
 * result whose link is no longer current. A good result is built into nodes, measured, shown, may
 * schedule a refresh, and registers the presenter for service notifications. A Channels or
 * Profiles notification, or a refresh while resumed, runs start again with the stored link. A
 * paused refresh goes to the base class, which holds it until resume. release unregisters and
 * clears the link and nodes, so pending results are discarded.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNodeList

/**
 * Loads a template (cells placed on a grid by position and size) in the background and shows it.
 * Reloads when the channel list or the profile changes and when the data's refresh period is over.
 */
class ElementsTemplatePresenter(
    view: ElementsTemplateContract.View,
    dataModelMapper: ComponentListener,
    val dataProvider: MiradaExecutor,
    val componentUseCase: GetElementsComponentUseCase,
    selectDeliveryUseCase: SelectDeliveryToBeShownUseCase,
    coverImageUseCase: ResolveCoverProductImageUseCase,
    parentalControlUseCase: ParentalControl,
    val channelServiceUseCase: SingleServiceListenerRegistrationUseCase,
    val contentProgressObserverUseCase: SingleServiceListenerRegistrationUseCase,
    val selectActionPresenter: SelectActionContract.Presenter,
    connectionSettings: PlatformConnectionSettings,
    val feedbackManager: MutableSet<String>,
    refreshScheduler: ElementsRefreshSchedulerImpl,
    isFragmentResumed: Boolean,
) : BaseElementsPresenter<ElementsTemplateContract.View, ElementsLink>(
    view, dataModelMapper, refreshScheduler, isFragmentResumed
), ElementsTemplateContract.Presenter, ServiceNotificationListener {

    /**
     * Built from the constructor's use cases; each load calls build with true.
     */
    val nodeListBuilder = NodeListBuilder(selectDeliveryUseCase, coverImageUseCase, parentalControlUseCase, connectionSettings)

    /**
     * The link of the current request; results and errors are compared against it.
     */
    var link: ElementsLink? = null

    /** The nodes shown, null until loaded. */
    var nodeList: ElementsNodeList? = null

    override fun start(model: ElementsLink) {
        link = model
        id = model.componentId
        // The error callback shows the server error only while the same link is still current.
        dataProvider.executeSafely({ componentUseCase.getElements(model) }, {
            if (link == model) view?.showServerError()
        }) { result ->
            if (link != model) return@executeSafely
            val data = result.value
            if (data == null) {
                view?.showServerError()
                // The view shows the error first; handleError may then schedule a retry.
                handleError(model.componentId, result.error ?: ElementsError.GenericError)
                return@executeSafely
            }
            val loaded = nodeListBuilder.build(data, true)
            nodeList = loaded
            // The template is as wide as its widest row of cells, unless the data gives its size.
            val width = data.size?.width ?: loaded.nodes
                .filter { it.cell.type != ElementsCell.Type.LINK }
                .maxOfOrNull { (it.cell.position?.x ?: 0) + (it.cell.size?.width ?: 0) } ?: 0
            // For example, cells at x=0 with width 4 and at x=4 with width 2 give 6; link cells
            // are not counted, and no cells give 0.
            view?.onTemplateCellsListObtained(loaded, width)
            data.refreshPeriod?.let { scheduleRefresh(it * 1000L) }
            // Registration only happens after a successful load, so a presenter whose loads all
            // fail never receives notifications.
            channelServiceUseCase.registerListener(this)
            contentProgressObserverUseCase.registerListener(this)
        }
    }

    override fun refresh() {
        val current = link
        // When resumed, the load runs again directly instead of going through the listener; when
        // paused or before any link, the base class decides.
        if (isResumed && current != null) start(current) else super.refresh()
    }

    /**
     * The node at position (its index in the template's node list) runs its action, or the
     * given one.
     */
    fun selectAction(position: Int, action: ElementsSelectAction?, liveOnly: Boolean) {
        // A position outside the list, or no list loaded yet, does nothing.
        val node = nodeList?.nodes?.getOrNull(position) ?: return
        // A given action replaces the node's own select action.
        selectActionPresenter.selectNode(liveOnly, node, null, action ?: node.cell.selectAction)
    }

    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            // Any other notification type is ignored.
            NotificationTypes.Channels.key, NotificationTypes.Profiles.key -> link?.let { start(it) }
            else -> Unit
        }
    }

    override fun release() {
        // Unregisters first so that no notification restarts a load while the fields are being
        // cleared.
        channelServiceUseCase.removeListener(this)
        contentProgressObserverUseCase.removeListener(this)
        link = null
        nodeList = null
        super.release()
    }
}
