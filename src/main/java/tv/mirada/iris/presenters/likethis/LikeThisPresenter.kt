package tv.mirada.iris.presenters.likethis

import tv.mirada.iris.presenters.model.ElementsNode

/**
 * Shows the contents like the one on screen and opens the details of the one picked. An adult
 * content asks for the parental PIN first.
 */
class LikeThisPresenter(
    private var view: LikeThisContract.View?,
    private val wireframe: LikeThisContract.Wireframe
) {
    private var elements: List<ElementsNode> = emptyList()

    /** Shows these nodes in the strip. */
    fun setElements(nodes: List<ElementsNode>) {
        elements = nodes
        view?.takeIf { it.getLifecycle().isAdded() }?.showElements(nodes.toMutableList())
    }

    fun onElementSelected(index: Int) {
        val node = elements.getOrNull(index) ?: return
        if (node.cell.isAdult) {
            view?.showParentalPopup { wireframe.openExtendedInfo(node) }
        } else {
            wireframe.openExtendedInfo(node)
        }
    }

    fun destroy() {
        view = null
        elements = emptyList()
    }
}
