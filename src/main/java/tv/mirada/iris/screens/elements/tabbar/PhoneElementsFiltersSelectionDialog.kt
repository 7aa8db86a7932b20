/*
 * Flattens the filters that have an id into (filter, value) pairs, shows their labels in an
 * AlertDialog and maps the tapped index back to its pair. Cancel only closes the dialog.
 */
package tv.mirada.iris.screens.elements.tabbar

import android.app.AlertDialog

import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsFilterValue
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.uiframework.utils.ElementsFiltersTexts

/**
 * Lists every value of every filter, each as "filter: value", the selected ones marked. Picking
 * one reports it to the filters bar and closes the dialog.
 */
class PhoneElementsFiltersSelectionDialog(
    private val filtersBar: PhoneElementsFiltersBar,
    private val filters: List<ElementsFilter>
) {

    fun show() {
        val context = filtersBar.context
        // Filters with no id are dropped here, which keeps filter.id!! below from failing. Null
        // filterValues give no entries.
        val entries = filters.filter { it.id != null }.flatMap { filter ->
            filter.filterValues.orEmpty().map { value -> filter to value }
        }
        // Built in the same order as entries, so which indexes both.
        val labels = entries.map { (filter, value) -> label(filter, value) }.toTypedArray<CharSequence>()

        AlertDialog.Builder(context)
            .setTitle(R.string.elements_filters_dialog_title)
            .setItems(labels) { dialog, which ->
                val (filter, value) = entries[which]
                filtersBar.onFilterSelected(filter.id!!, value.id)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun label(filter: ElementsFilter, value: ElementsFilterValue): String {
        val valueText = ElementsFiltersTexts.getIfExists(filtersBar.context, value.id, value.text).orEmpty()
        val selected = if (value.id == filter.currentSelectedValueId) SELECTED_MARK else ""
        // A null filter text is left out. For example, "Genre" with value "Drama" gives "Genre:
        // Drama", plus the mark when selected.
        return listOfNotNull(filter.text, valueText).joinToString(": ") + selected
    }

    companion object {
        private const val SELECTED_MARK = " \u2713"
    }
}
