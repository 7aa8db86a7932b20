package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.presenters.model.ElementsNodeList

interface ElementsTemplateContract {

    interface View : SelectActionContract.View {
        /**
         * Shows the template's nodes. narrowCellsInRow is the width of the template in its own
         * units (the cells' positions and sizes are in those units).
         */
        fun onTemplateCellsListObtained(template: ElementsNodeList, narrowCellsInRow: Int)

        fun showServerError()
    }

    interface Presenter : ElementsPresenter<ElementsLink>
}
