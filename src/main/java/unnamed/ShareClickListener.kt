package unnamed

import android.view.View

import tv.mirada.iris.presenters.MultistripPresenter
import tv.mirada.iris.presenters.model.ElementsNode
import tv.mirada.iris.screens.elements.multistrip.MultistripHandheldComponentView

/**
 * A click on [target] about [node] of [strip], chosen by [index]:
 * 1, a MultistripHandheldComponentView, the link or remove node of one of its strips and that
 * strip (id, nodes, most-watched): the presenter opens the link, or asks to remove the strip,
 * named by its title (its id when it has none).
 */
class ShareClickListener(
    private val target: Any?,
    private val node: Any?,
    private val strip: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            1 -> {
                val multistripView = target as MultistripHandheldComponentView
                @Suppress("UNCHECKED_CAST")
                val stripId = (strip as Triple<String, List<ElementsNode>, Boolean>).first
                val presenter = multistripView.getPresenter() as? MultistripPresenter ?: return
                val stripName = presenter.nodeList?.multistrips?.firstOrNull { it.id == stripId }?.title ?: stripId
                presenter.onActionNodeClicked(node as ElementsNode, stripName)
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
