/*
 * Shows a tablet filter bar with selectors for type and subcategory and two sort buttons.
 * setFilters routes each filter by its id: type and subcategory go to their selectors, and the
 * sort filter sets the button texts, click handlers and highlight. Selector and button events
 * report the filter id and value id to the single listener. The listener is read when an event
 * happens, so addListener may be called after the views are wired. The sort group starts hidden
 * and is shown only once a sort filter with values arrives.
 */
package tv.mirada.iris.screens.elements.tabbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import tv.mirada.iris.android.androidcomponents.common.SelectorView
import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsFilterValue
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsTabbarFilterBarTabletBinding

class TabletElementsFiltersBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, DEFAULT_STYLE_ATTR, 0), ElementsFiltersBar {

    private val binding: ElementsTabbarFilterBarTabletBinding

    var listener: ElementsFiltersBar.Listener? = null

    /**
     * Holds the last sort value set by a button click or a focus method, starting as "SORTBY_NEW".
     */
    private var sortOrder = "SORTBY_NEW"

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.elements_tabbar_filter_bar_tablet, this, false)
        addView(view)

        // The binding must be assigned here because the val has no other initialiser;
        // setupViewBindings also hides the sort group and attaches the selector listeners.
        binding = view.setupViewBindings()
    }

    override fun addListener(listener: ElementsFiltersBar.Listener) {
        this.listener = listener
    }

    /**
     * A filter with null or empty values leaves the selector as it was. Otherwise the options are
     * replaced, and the current value is selected only if its id is among them.
     */
    private fun bindFilter(filter: ElementsFilter, selectorView: SelectorView?) {
        if (filter.filterValues.isNullOrEmpty()) {
            return
        }

        selectorView?.setOptions(filter.filterValues!!.toTypedArray())

        val optionToFocus = filter.filterValues?.find { it.id == filter.currentSelectedValueId }
        if (optionToFocus != null) {
            selectorView?.setOption(optionToFocus)
        }
    }

    /**
     * Highlights the first button and dims the second; focusSortByAlpha does the reverse. Each
     * also updates sortOrder.
     */
    fun focusSortByNew() {
        binding.sortByButton1.setTextColor(ContextCompat.getColor(context, R.color.focus))
        binding.sortByButton2.setTextColor(ContextCompat.getColor(context, R.color.primary_companion))
        sortOrder = "SORTBY_NEW"
    }

    fun focusSortByAlpha() {
        binding.sortByButton2.setTextColor(ContextCompat.getColor(context, R.color.focus))
        binding.sortByButton1.setTextColor(ContextCompat.getColor(context, R.color.primary_companion))
        sortOrder = "SORTBY_ALPHA"
    }

    /**
     * Ids other than the two sort ids change nothing.
     */
    private fun setOrderBySelectedValueFocus(selectedValueId: String) {
        when (selectedValueId) {
            "SORTBY_NEW" -> focusSortByNew()
            "SORTBY_ALPHA" -> focusSortByAlpha()
        }
    }

    /**
     * Filters with any other id are skipped.
     */
    override fun setFilters(filters: List<ElementsFilter>) {
        filters.forEach { filter ->
            when (filter.id) {
                "FILTER_TYPE" -> {
                    bindFilter(filter, binding.typeSelector)
                }
                "FILTER_SUBCATEGORY" -> {
                    bindFilter(filter, binding.subcategorySelector)
                }
                "FILTER_SORTBY" -> {
                    binding.sortByFilterTitle.text = filter.text
                    // The button texts and click handlers are set for the two known sort ids;
                    // other values still trigger the highlight and show the group.
                    filter.filterValues?.forEach { value ->
                        val valueId = value.id
                        val valueText = value.text

                        if (valueId == "SORTBY_NEW") {
                            binding.sortByButton1.text = valueText
                            binding.sortByButton1.setOnClickListener {
                                sortOrder = valueId
                                listener?.onFilterSelected("FILTER_SORTBY", value.id)
                            }
                        } else if (valueId == "SORTBY_ALPHA") {
                            binding.sortByButton2.text = valueText
                            binding.sortByButton2.setOnClickListener {
                                sortOrder = valueId
                                listener?.onFilterSelected("FILTER_SORTBY", value.id)
                            }
                        }

                        // Runs once per value, so the highlight follows the filter's current
                        // selection whatever order the values come in.
                        filter.currentSelectedValueId?.let { currentSelectedValueId ->
                            setOrderBySelectedValueFocus(currentSelectedValueId)
                        }

                        // If the sort filter has no values, this line is never reached and the
                        // group stays hidden.
                        binding.orderByFilterGroup.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun View.setupViewBindings(): ElementsTabbarFilterBarTabletBinding {
        val binding = ElementsTabbarFilterBarTabletBinding.bind(this)

        // Hide sort by order
        binding.orderByFilterGroup.visibility = View.GONE

        // The cast assumes the options are ElementsFilterValue, which holds when they come from
        // bindFilter.
        binding.typeSelector.optionListener = SelectorView.OnOptionSelectedListener { _, option ->
            listener?.onFilterSelected("FILTER_TYPE", (option as ElementsFilterValue).id)
        }
        binding.subcategorySelector.optionListener = SelectorView.OnOptionSelectedListener { _, option ->
            listener?.onFilterSelected("FILTER_SUBCATEGORY", (option as ElementsFilterValue).id)
        }

        return binding
    }

    companion object {
        private const val DEFAULT_STYLE_ATTR = 0
    }
}
