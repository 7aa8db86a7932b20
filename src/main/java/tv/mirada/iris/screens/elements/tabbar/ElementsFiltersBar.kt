package tv.mirada.iris.screens.elements.tabbar

import tv.mirada.iris.android.androidinterface.model.ElementsFilter

/**
 * A bar that shows a tab's filters and reports the values the user picks.
 */
interface ElementsFiltersBar {

    fun addListener(listener: Listener)

    fun setFilters(filters: List<ElementsFilter>)

    interface Listener {
        /**
         * [valueId] is the id of the picked value of the filter [filterId].
         */
        fun onFilterSelected(filterId: String, valueId: String?)

        /** The filter [id] was closed without a pick. */
        fun onFilterDismissed(id: String) {}

        /** The results for the filter value [value] are in; [function] takes them. */
        fun onFilterResultsLoaded(value: String?, function: ((Any?) -> Unit)?) {}
    }
}
