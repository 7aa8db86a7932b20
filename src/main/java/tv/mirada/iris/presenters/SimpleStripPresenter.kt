package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.assembler.ElementsProviderFactoryDefault
import tv.mirada.iris.domain.ExcludeBookmarkUseCase
import tv.mirada.iris.domain.ExecuteSelectNodeActionUseCase
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ResolveCoverProductImageUseCase
import tv.mirada.iris.domain.SelectDeliveryToBeShownUseCase
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.StripModel

/**
 * Loads a strip's nodes from its link in the background and shows them, at most itemCount cells.
 * It reloads when the channel list or the profile changes, and when the data's refresh period is
 * over. A remove node asks the user, then runs the node's action and drops the strip from the
 * page; parentalCache (the ids marked by the page's components) keeps it out from then on.
 */
open class SimpleStripPresenter<V : SimpleStripContract.View>(
    view: V? = null,
    listener: ComponentListener? = null,
    val executor: MiradaExecutor? = null,
    val elementsComponentUseCase: GetElementsComponentUseCase? = null,
    selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase? = null,
    resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase? = null,
    val parentalControl: ParentalControl? = null,
    val executeSelectNodeActionUseCase: ExecuteSelectNodeActionUseCase? = null,
    val excludeBookmarkUseCase: ExcludeBookmarkUseCase? = null,
    val channelsListListenerRegistrationUseCase: SingleServiceListenerRegistrationUseCase? = null,
    val userProfileListenerRegistrationUseCase: SingleServiceListenerRegistrationUseCase? = null,
    val selectActionPresenter: SelectActionContract.Presenter? = null,
    platformConnectionSettings: PlatformConnectionSettings? = null,
    val elementsProviderFactory: ElementsProviderFactoryDefault? = null,
    val parentalCache: MutableSet<String>? = null,
    taskScheduler: ElementsRefreshSchedulerImpl? = null,
    autoRefresh: Boolean = false
) : BaseElementsPresenter<V, StripModel>(view, listener, taskScheduler, autoRefresh),
    SimpleStripContract.Presenter, ServiceNotificationListener {

    val nodeListBuilder: NodeListBuilder? =
        if (selectDeliveryToBeShownUseCase != null && resolveCoverProductImageUseCase != null &&
            parentalControl != null && platformConnectionSettings != null
        ) NodeListBuilder(
            selectDeliveryToBeShownUseCase,
            resolveCoverProductImageUseCase,
            parentalControl,
            platformConnectionSettings
        ) else null

    var model: StripModel? = null

    /** The nodes shown, null until the first load. */
    var nodeList: ElementsNodeList? = null

    override fun start(model: StripModel) {
        this.model = model
        id = model.componentId
        if (parentalCache?.contains(model.componentId) == true) {
            listener?.onComponentRemoved(model.componentId)
            return
        }
        load(model)
    }

    /** Loads the strip again (the most-watched strip does so every few minutes). */
    fun refreshStrip() {
        model?.let { load(it) }
    }

    private fun load(model: StripModel) {
        val useCase = elementsComponentUseCase ?: return
        val builder = nodeListBuilder ?: return
        executor?.executeSafely({ useCase.getElements(model.link) }, {
            if (this.model == model) view?.showServerError()
        }) { result ->
            // A result that arrives after release or a new start is dropped.
            if (this.model != model) return@executeSafely
            val data = result.value
            if (data == null) {
                view?.showServerError()
                handleError(model.componentId, result.error ?: ElementsError.GenericError)
                return@executeSafely
            }
            val loaded = builder.build(data, true)
            val limit = model.itemCount
            if (limit != null) {
                var cells = 0
                loaded.nodes = loaded.nodes.filter { it.cell.type != ElementsCell.Type.CELL || cells++ < limit }
            }
            nodeList = loaded
            view?.update(loaded)
            data.refreshPeriod?.let { scheduleRefresh(it * 1000L) }
            channelsListListenerRegistrationUseCase?.registerListener(this)
            userProfileListenerRegistrationUseCase?.registerListener(this)
        }
    }

    override fun refresh() {
        if (isResumed) refreshStrip() else super.refresh()
    }

    /**
     * Runs the action of the node at index (a cell of the strip as shown).
     */
    fun selectNode(
        liveOnly: Boolean,
        index: Int,
        action: ElementsSelectAction?,
        system: Boolean,
        isSubscribedWeb: Boolean
    ) {
        val node = nodeList?.nodes?.filter { it.cell.type == ElementsCell.Type.CELL }?.getOrNull(index) ?: return
        (action ?: node.cell.selectAction)?.type?.let { view?.onActionType(it) }
        selectActionPresenter?.selectNode(liveOnly, node, null, action, system, isSubscribedWeb)
    }

    /**
     * The strip's button: a link node opens what it points to; a remove node asks first, then
     * runs its action and takes the strip off the page.
     */
    fun onActionNodeClicked(node: ElementsNode) {
        when (node.cell.type) {
            ElementsCell.Type.DELETE -> view?.showRemoveConfirmation(nodeList?.title) {
                val componentId = model?.componentId ?: return@showRemoveConfirmation
                val action = node.cell.selectAction
                executor?.executeSafely({ action?.let { executeSelectNodeActionUseCase?.execute(it) } }, {
                    view?.showServerError()
                }) {
                    parentalCache?.add(componentId)
                    listener?.onComponentRemoved(componentId)
                }
            }
            else -> selectActionPresenter?.selectNode(false, node, null, node.cell.selectAction)
        }
    }

    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            NotificationTypes.Channels.key, NotificationTypes.Profiles.key -> refreshStrip()
            else -> Unit
        }
    }

    override fun release() {
        channelsListListenerRegistrationUseCase?.removeListener(this)
        userProfileListenerRegistrationUseCase?.removeListener(this)
        model = null
        nodeList = null
        super.release()
    }
}
