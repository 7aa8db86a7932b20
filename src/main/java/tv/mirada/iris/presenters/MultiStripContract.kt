package tv.mirada.iris.presenters

import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.MultistripModel

interface MultiStripContract {

    interface View : SelectActionContract.View {
        /** Shows the loaded strips (the presenter's buildStrips gives them strip by strip). */
        fun update(nodeList: ElementsNodeList)

        fun showServerDownError()

        /** Asks the user to confirm removing a strip; callback runs on OK. */
        fun showRemoveStripPopup(stripName: String?, callback: () -> Unit)
    }

    interface Presenter : ElementsPresenter<MultistripModel>
}
