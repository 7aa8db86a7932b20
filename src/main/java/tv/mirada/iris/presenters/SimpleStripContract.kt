package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.presenters.model.ElementsNodeList
import tv.mirada.iris.presenters.model.StripModel

interface SimpleStripContract {

    interface View : SelectActionContract.View {
        /** Shows the strip's nodes: its cells and, when present, its link or remove node. */
        fun update(nodeList: ElementsNodeList)

        fun showServerError()

        /** Tells the view which kind of action a selected node runs. */
        fun onActionType(actionType: ElementsSelectAction.Type)

        /** Asks the user to confirm removing the strip; onConfirm runs on OK. */
        fun showRemoveConfirmation(stripTitle: String?, onConfirm: () -> Unit)
    }

    interface Presenter : ElementsPresenter<StripModel>
}
