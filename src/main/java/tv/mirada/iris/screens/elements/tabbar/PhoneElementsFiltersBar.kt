/*
 * Shows a phone-sized filter bar that summarises the chosen filter values as one line of text and
 * opens a selection dialog when tapped. setFilters stores the list and rebuilds the summary from
 * each filter's current value. The dialog gets this bar as a listener, and onFilterSelected passes
 * each choice on to the single listener set through addListener.
 */
package tv.mirada.iris.screens.elements.tabbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.ElementsTabbarFilterBarPhoneBinding
import tv.mirada.iris.uiframework.utils.ElementsFiltersTexts

class PhoneElementsFiltersBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, DEFAULT_STYLE_ATTR, 0), ElementsFiltersBar, ElementsFiltersBar.Listener {

    private val binding: ElementsTabbarFilterBarPhoneBinding
    var listener: ElementsFiltersBar.Listener? = null

    private var filters: List<ElementsFilter>? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.elements_tabbar_filter_bar_phone, this, false)
        addView(view)
        binding = ElementsTabbarFilterBarPhoneBinding.bind(view)

        // The dialog is built on each tap from the filters stored at that moment, or from an empty
        // list if setFilters has not run yet.
        setOnClickListener {
            PhoneElementsFiltersSelectionDialog(
                this,
                filters ?: listOf()
            ).show()
        }
    }

    /**
     * Returns null when no filters are stored; otherwise each filter's selected value is turned
     * into text and the texts are joined with spaces. For example, values "Movies" and
     * "SUBCATEGORY_ALL" give "Movies" and "", which join to "Movies " and trim to "Movies".
     */
    private fun getActiveFiltersText(): String? {
        return filters?.map { filter ->
            val value = filter.filterValues?.find { it.id == filter.currentSelectedValueId }
            val valueId = value?.id
            val valueText = value?.text

            // Do not show the "all" options in the active filters text
            val valueTextResolved =
                if (valueId == "TYPE_ALL" || valueId == "SUBCATEGORY_ALL") {
                    ""
                } else {
                    ElementsFiltersTexts.getIfExists(context, valueId, valueText)
                }

            valueTextResolved?.trim()
        }?.joinToString(" ")?.trim()
    }

    override fun onFilterSelected(filterId: String, valueId: String?) {
        listener?.onFilterSelected(filterId, valueId)
    }

    /**
     * Replaces any earlier listener, so only one receives selections.
     */
    override fun addListener(listener: ElementsFiltersBar.Listener) {
        this.listener = listener
    }

    override fun setFilters(filters: List<ElementsFilter>) {
        this.filters = filters
        // The summary is rebuilt on every call, so it always reflects the latest list.
        binding.activeFiltersTextView.text = getActiveFiltersText()
    }

    companion object {
        private const val DEFAULT_STYLE_ATTR = 0
    }
}
