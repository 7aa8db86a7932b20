/*
 * Each load stores the model and its id, fetches the component's elements through the executor,
 * and checks on return that the same model is still current, so a result that arrives after
 * another load or after release is dropped. A good result is built into nodes, shown, scanned for
 * a Netflix cell and may schedule the next refresh. A failed one goes to handleError, which may
 * schedule a retry. The shown position is tracked apart from loading; pauseTracking only affects
 * the next position report.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.NetflixCell
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.presenters.model.AdsModel
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.presenters.model.ElementsNodeList

/**
 * Loads the banners of an ads component (the nodes under its link) in the background and hands
 * them to the view. When every banner was shown once, or the data's refresh period is over, the
 * banners are loaded again, so the ad server can send the next batch.
 */
class AdsPresenter(
    view: AdsContract.View,
    listener: ComponentListener?,
    private val executor: MiradaExecutor,
    private val elementsComponentUseCase: GetElementsComponentUseCase,
    private val nodeListBuilder: NodeListBuilder,
    refreshScheduler: ElementsRefreshSchedulerImpl?,
    resumed: Boolean,
    private val selectActionPresenter: SelectActionContract.Presenter
) : BaseElementsPresenter<AdsContract.View, AdsModel>(view, listener, refreshScheduler, resumed),
    AdsContract.Presenter {

    /**
     * The model whose load is current; the result callback compares against it, and release sets
     * it to null so late results are ignored.
     */
    private var model: AdsModel? = null

    /** The banner shown now. */
    var position = 0
        private set

    /**
     * Set by pauseTracking and cleared by the next onPositionChanged. For example, at position 2,
     * after pauseTracking, a report of 2 only clears the flag, while a report of 3 moves position
     * to 3.
     */
    private var trackingPaused = false

    override fun start(model: AdsModel) {
        load(model)
    }

    private fun load(model: AdsModel) {
        this.model = model
        id = model.componentId
        // Without a link nothing is fetched, but the model and id stay stored.
        val link = model.link ?: return
        executor.executeSafely({ elementsComponentUseCase.getElements(link) }, {
            handleError(model.componentId, ElementsError.GenericError)
        }) { result ->
            if (this.model != model) return@executeSafely
            val data = result.value
            // A null value is a failure; the result's own error, or a generic one, goes to
            // handleError, which may schedule a retry.
            if (data == null) {
                handleError(model.componentId, result.error ?: ElementsError.GenericError)
                return@executeSafely
            }
            val nodeList: ElementsNodeList = nodeListBuilder.build(data, true)
            view?.onNodeListLoaded(nodeList)
            // Only the first node holding a Netflix cell is reported to the view.
            nodeList.nodes.firstOrNull { it.cell is NetflixCell }?.let { view?.onNetflixCell(it.cell as NetflixCell) }
            // The refresh period is in seconds; 60 becomes a refresh after 60000 ms.
            data.refreshPeriod?.let { scheduleRefresh(it * 1000L) }
        }
    }

    override fun onAdsFinished() {
        // Does nothing after release, since release clears the model.
        model?.let { load(it) }
    }

    override fun onPositionChanged(position: Int) {
        if (trackingPaused) {
            trackingPaused = false
            if (position == this.position) return
        }
        this.position = position
    }

    override fun onBannerClicked(node: ElementsNode) {
        selectActionPresenter.selectNode(node = node)
    }

    override fun pauseTracking() {
        trackingPaused = true
    }

    override fun release() {
        // Cleared before the base release so that callbacks still in flight fail the model check.
        model = null
        super.release()
    }
}
