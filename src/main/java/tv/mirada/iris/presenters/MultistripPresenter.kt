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
import tv.mirada.iris.presenters.model.MultistripModel

/**
 * Loads a multistrip (a group of strips under one link) in the background and hands it to the
 * view, which asks buildStrips for the strips. Reloads when the channel list or the profile
 * changes and when the data's refresh period is over. A strip the user removed is marked in
 * markedIds (the ids marked by the page's components) and left out from then on.
 */
class MultistripPresenter(
    view: MultiStripContract.View,
    listener: ComponentListener,
    val executor: MiradaExecutor,
    val elementsComponentUseCase: GetElementsComponentUseCase,
    selectDeliveryToBeShownUseCase: SelectDeliveryToBeShownUseCase,
    resolveCoverProductImageUseCase: ResolveCoverProductImageUseCase,
    parentalControl: ParentalControl,
    val executeSelectNodeActionUseCase: ExecuteSelectNodeActionUseCase,
    val excludeBookmarkUseCase: ExcludeBookmarkUseCase,
    val channelsListListenerRegistrationUseCase: SingleServiceListenerRegistrationUseCase,
    val userProfileListenerRegistrationUseCase: SingleServiceListenerRegistrationUseCase,
    val selectActionPresenter: SelectActionContract.Presenter,
    platformConnectionSettings: PlatformConnectionSettings,
    val elementsProviderFactory: ElementsProviderFactoryDefault,
    val markedIds: MutableSet<String>,
    refreshScheduler: ElementsRefreshSchedulerImpl,
    autoRefresh: Boolean
) : BaseElementsPresenter<MultiStripContract.View, MultistripModel>(view, listener, refreshScheduler, autoRefresh),
    MultiStripContract.Presenter, ServiceNotificationListener {

    val nodeListBuilder = NodeListBuilder(
        selectDeliveryToBeShownUseCase,
        resolveCoverProductImageUseCase,
        parentalControl,
        platformConnectionSettings
    )

    var model: MultistripModel? = null

    /** The loaded multistrip, set by the view once it has shown it. */
    var nodeList: ElementsNodeList? = null

    override fun start(model: MultistripModel) {
        load(model)
    }

    fun load(model: MultistripModel) {
        this.model = model
        id = model.componentId
        executor.executeSafely({ elementsComponentUseCase.getElements(model.link) }, {
            if (this.model == model) view?.showServerDownError()
        }) { result ->
            if (this.model != model) return@executeSafely
            val data = result.value
            if (data == null) {
                view?.showServerDownError()
                handleError(model.componentId, result.error ?: ElementsError.GenericError)
                return@executeSafely
            }
            val built = nodeListBuilder.build(data, true)
            val loaded = ElementsNodeList(
                built.id, built.details, built.nodes, built.title,
                built.multistrips?.filter { it.id !in markedIds }
            )
            nodeList = loaded
            view?.update(loaded)
            data.refreshPeriod?.let { scheduleRefresh(it * 1000L) }
            channelsListListenerRegistrationUseCase.registerListener(this)
            userProfileListenerRegistrationUseCase.registerListener(this)
        }
    }

    /** Loads the multistrip again (its most-watched strip does so every few minutes). */
    fun refreshStrips() {
        model?.let { load(it) }
    }

    override fun refresh() {
        if (isResumed) refreshStrips() else super.refresh()
    }

    /**
     * The strips of the loaded multistrip, in order: each strip's id, its nodes (cells first,
     * then its link or remove node) and whether it is the most-watched-channels strip. On a
     * television the remove nodes are left out.
     */
    fun buildStrips(isTelevision: Boolean): ArrayList<Triple<String, List<ElementsNode>, Boolean>> {
        val strips = ArrayList<Triple<String, List<ElementsNode>, Boolean>>()
        nodeList?.multistrips?.forEach { strip ->
            val nodes = strip.nodes.filter { !isTelevision || it.cell.type != ElementsCell.Type.DELETE }
                .sortedBy { if (it.cell.type == ElementsCell.Type.CELL) 0 else 1 }
            strips.add(Triple(strip.id ?: "", nodes, strip.id == MOST_WATCHED_CHANNELS))
        }
        return strips
    }

    /**
     * A cell tapped, by its index among the cells of all strips. The cell's own action runs unless
     * action is given.
     */
    fun onItemSelected(position: Int, action: ElementsSelectAction?) {
        val node = buildStrips(false).flatMap { strip -> strip.second.filter { it.cell.type == ElementsCell.Type.CELL } }
            .getOrNull(position) ?: return
        selectActionPresenter.selectNode(false, node, null, action ?: node.cell.selectAction)
    }

    /**
     * The view-more button of a strip: a link node opens its target; a remove node asks first,
     * then runs its action and reloads the group without that strip.
     */
    fun onActionNodeClicked(node: ElementsNode, stripName: String?) {
        if (node.cell.type != ElementsCell.Type.DELETE) {
            selectActionPresenter.selectNode(false, node, null, node.cell.selectAction)
            return
        }
        view?.showRemoveStripPopup(stripName) {
            val action = node.cell.selectAction ?: return@showRemoveStripPopup
            executor.executeSafely({ executeSelectNodeActionUseCase.execute(action) }, {
                view?.showServerDownError()
            }) {
                nodeList?.multistrips?.firstOrNull { strip -> node in strip.nodes }?.id?.let { markedIds.add(it) }
                refreshStrips()
            }
        }
    }

    override fun onServiceNotification(serviceName: String, type: String) {
        when (type) {
            NotificationTypes.Channels.key, NotificationTypes.Profiles.key -> refreshStrips()
            else -> Unit
        }
    }

    override fun release() {
        channelsListListenerRegistrationUseCase.removeListener(this)
        userProfileListenerRegistrationUseCase.removeListener(this)
        model = null
        nodeList = null
        super.release()
    }

    private companion object {
        const val MOST_WATCHED_CHANNELS = "MOST_WATCHED_CHANNELS"
    }
}
