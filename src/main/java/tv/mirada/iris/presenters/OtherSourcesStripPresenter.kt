/*
 * Shows a strip that merges one primary node list, fetched with fetchSdpSource, with content lists
 * from other sources, then sorts and caps the result. setModel stores the model and calls start.
 * start registers for other-source updates and runs both loads at the same time. The primary
 * result is kept in latestResult, so later updates from the listener can be merged again without
 * fetching it again. mergeResults is the one place that builds the visible list and chooses
 * between showing nodes and showing an error. Profile notifications, and channel notifications
 * when a node selects a channel, run start again.
 */
package tv.mirada.iris.presenters

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.LinkPosition
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.OtherSourcesComponentData
import tv.mirada.iris.presenters.filter.isEmptyNodeList
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.StripModel

class OtherSourcesStripPresenter :
    SimpleStripPresenter<OtherSourcesStripContract.View>(),
    OtherSourcesStripContract.Presenter {

    var stripModel: StripModel? = null
    /**
     * Last primary result from start; onOtherSourcesChanged reuses it.
     */
    var latestResult: Result<ElementsError, ElementsNodeList>? = null

    override fun setModel(stripModel: StripModel) {
        this.stripModel = stripModel
        start(stripModel)
    }

    /**
     * The index points into currentNodeList, so it follows the order of the list last shown.
     */
    override fun onSelect(selected: Boolean, index: Int, selectAction: ElementsSelectAction, animate: Boolean, focus: Boolean) {
        val node = currentNodeList?.nodes?.getOrNull(index)
        coreService.select(
            selected,
            node!!,
            null,
            selectAction
        )
    }

    override fun release() {
        super.release()
        listener.unregister(this)
    }

    override fun start(model: StripModel) {
        // Registering before loading lets updates from other sources that arrive after the first
        // merge go to onOtherSourcesChanged.
        listener.register(this, ::onOtherSourcesChanged)
        launch {
            // Both loads run at the same time. When the model has no other sources, only the
            // primary list is merged.
            val otherSourcesJob = async {
                if (model.othersources != null) {
                    loadOtherSources(model.otherSourcesPath) ?: emptyList()
                } else {
                    emptyList()
                }
            }
            val sdpSourceJob = async { fetchSdpSource(model.link) }
            try {
                val sdpSourceResult = sdpSourceJob.await()
                latestResult = sdpSourceResult
                mergeResults(sdpSourceResult, otherSourcesJob.await(), model)
            } catch (ex: Throwable) {
                resetPage(model.link.componentId)
                showError(model.link.componentId, ElementsError.GenericError)
            }
        }
    }

    private fun onOtherSourcesChanged(otherSourcesNodeList: List<Pair<ElementsOtherSource, Result<ElementsError, OtherSourcesComponentData>>>) {
        // Updates are dropped until setModel has run and a primary result exists, because a merge
        // needs both.
        val stripModel = stripModel ?: return
        val sdpSourceResult = latestResult ?: return

        mergeResults(
            sdpSourceResult = sdpSourceResult,
            otherSourceNodeList = otherSourcesNodeList,
            model = stripModel,
        )
    }

    fun mergeResults(
        sdpSourceResult: Result<ElementsError, ElementsNodeList>,
        otherSourceNodeList: List<Pair<ElementsOtherSource, Result<ElementsError, OtherSourcesComponentData>>>,
        model: StripModel
    ) {
        // Sources whose result has no value are skipped silently and do not block the strip.
        val successfulOtherSourceNodeList = otherSourceNodeList.filter { it.second.value != null }

        val nodes: ArrayList<ElementsNode> = arrayListOf()

        for (otherSource in successfulOtherSourceNodeList) {
            val elementsContentData = otherSource.second.value!!

            val otherSourceName = elementsContentData.name
            val otherSourceComponentId = otherSource.first.componentId

            val netflixContent = otherSourceComponentId == "NETFLIX_CW"
            val netflixExclusion = otherSourceName == "Netflix"
            val isProviderSource = otherSourceComponentId == "ANDROID_TVPROVIDER_CW"
            val isValidSource = netflixContent || isProviderSource

            if (isProviderSource) {
                val appLinkPageTitle = otherSource.first.appDetails!!.deepLinkData!!.pageTitle!!
            }

            // Netflix content is left out when the view does not allow it
            val sourceNodeList: List<ElementsNode> = if (netflixContent && view?.canShowNetflix() != true)
                emptyList()
            else
                NodeListBuilder.build(
                    nodeOptions,
                    elementsContentData.content,
                    isValidSource
                ).nodes

            // Only cells whose position is below maxPosition are kept. For example, with
            // maxPosition 3, positions 0, 1 and 2 remain.
            val newItems =
                if (otherSource.first.maxPosition != null)
                    sourceNodeList.filter { it.cell.position!! < otherSource.first.maxPosition!! }
                else sourceNodeList

            nodes.addAll(newItems)
        }

        val fullList: ArrayList<ElementsNode> = arrayListOf()

        // the link cell is taken out and only put back when the list is truncated
        var linkNode: ElementsNode? = null
        if (sdpSourceResult.value != null && !sdpSourceResult.value!!.isEmptyNodeList()) {
            fullList.addAll(sdpSourceResult.value!!.nodes)
            linkNode = fullList.firstOrNull { it.cell.type == ElementsCell.Type.LINK }
            if (linkNode != null) {
                fullList.remove(linkNode)
            }
        }

        if (nodes.isNotEmpty()) {
            fullList.addAll(nodes)
        }

        if(fullList.size > 1){
            // Nodes are sorted newest first. A node's bookmark update time is used when present,
            // otherwise its cell date.
            fullList.sortByDescending { it.delivery?.bookmarkLastUpdated ?: it.cell.date }
        }

        // The cap applies before the link cell is put back. For example, with a count of 3 and 5
        // sorted nodes, the first 3 are kept and the link is added at the front for LEFT,
        // otherwise at the end.
        if (model.othersourcesCount!! < fullList.size) {
            val truncatedList: MutableList<ElementsNode> = ArrayList(fullList.subList(0, model.othersourcesCount!!))
            if (linkNode != null) {
                if (model.linkPosition == LinkPosition.LEFT) {
                    truncatedList.add(0, linkNode)
                } else {
                    truncatedList.add(linkNode)
                }
            }
            fullList.clear()
            fullList.addAll(truncatedList)
        }
        val newNodeList = ElementsNodeList(sdpSourceResult.value?.id,
            sdpSourceResult.value?.details,
            fullList,
            null)
        // A list that holds only the link cell counts as empty. The error then comes from the
        // primary result, or is generic when that result has none.
        if (newNodeList.nodes.any { it.cell.type != ElementsCell.Type.LINK }) {
            showNodes(newNodeList, model.link)
        } else {
            resetPage(sdpSourceResult.value?.id ?: model.link.componentId)
            showError(model.link.componentId, sdpSourceResult.error ?: ElementsError.GenericError)
        }
    }

    override fun onNotification(serviceName: String, type: String) {

        val nodeList = currentNodeList ?: return

        when (type) {
            NotificationTypes.Profiles.value,
            NotificationTypes.Channels.value -> {
                // channel changes only matter when a node selects a channel
                val hasOtherLanguageCw = when (type) {
                    // Profile notifications always reload. Channel notifications reload only if a
                    // node selects a channel.
                    NotificationTypes.Channels.value -> nodeList.nodes.any { it.cell.selectAction?.channelId != null }
                    else -> true
                }
                if (!hasOtherLanguageCw) return
                executor.executeSafely(
                    { start(stripModel!!) },
                    { },
                    { showNodes(nodeList, stripModel!!.link) }
                )
            }
            else -> Unit
        }
    }
}
