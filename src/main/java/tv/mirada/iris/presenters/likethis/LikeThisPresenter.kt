package tv.mirada.iris.presenters.likethis

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidinterface.model.Content
import tv.mirada.iris.android.androidinterface.model.DeliveryLimitParams
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.FilteredContentParams
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.assembler.Assemblers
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

    /**
     * Loads the platform's contents like [content] (the content filter at depth LIKE_THIS), with
     * [limits] deliveries each, and shows them while [lifecycle], the screen that asked, is there.
     */
    fun load(content: Content, limits: DeliveryLimitParams, lifecycle: MiradaLifecycle) {
        val params = FilteredContentParams().apply { contentId = content.id; depth = "LIKE_THIS"; deliveryLimitParams = limits }
        Assemblers.miradaExecutor.execute(lifecycle, { AndroidIrisInterface.contentService!!.fetchContentList(params)?.list.orEmpty() }) { contents ->
            setElements(contents.mapIndexed { i, it ->
                ElementsNode(ElementsCell(ElementsCell.Type.CELL, i, it.images?.getTemplateLocator(Images.Type.POSTER), imageType = Images.Type.POSTER,
                    title = it.title, parentalRating = it.parentalRating, contentId = it.id,
                    // Selecting the cell opens the title's details (onElementSelected).
                    select = ElementsSelectAction(ElementsSelectAction.Type.VOD, ElementsContext.VOD, null, null, null, null, null, null, null, null, null, null)),
                    null, ElementsNode.State.NONE)
            })
        }
    }

    /** Shows these nodes in the strip. */
    fun setElements(nodes: List<ElementsNode>) {
        elements = nodes
        view?.showElements(nodes.toMutableList())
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
