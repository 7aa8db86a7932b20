package tv.mirada.iris.presenters.likethis

import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.presenters.model.ElementsNode

/**
 * The "more like this" strip of a content's details: the view shows the similar contents, the
 * wireframe opens the details of the one picked.
 */
interface LikeThisContract {

    interface View {
        /** The view's own lifecycle; the presenter loads for the lifecycle of the screen that asks. */
        fun getLifecycle(): MiradaLifecycle

        fun showElements(list: MutableList<ElementsNode>)

        /** The picked content is blocked by parental control. */
        fun showParentalControl()

        /** Asks for the parental PIN; callback runs once it is given. */
        fun showParentalPopup(callback: () -> Unit)
    }

    interface Wireframe {
        fun openExtendedInfo(node: ElementsNode)
    }
}
