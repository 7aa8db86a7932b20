package tv.mirada.iris.presenters.tabbar

import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.presenters.ElementsPresenter
import tv.mirada.iris.presenters.SelectActionContract
import tv.mirada.iris.presenters.model.TabBarModel

interface TabBarContract {

    interface View : SelectActionContract.View {
        /** Builds the tabs and selects the one at tabIndex. */
        fun selectTab(tabIndex: Int)

        /** Shows the components of the tab at tabIndex. */
        fun showTabContent(tabIndex: Int)

        fun setFilters(filters: List<ElementsFilter>)
    }

    interface Presenter : ElementsPresenter<TabBarModel>
}
