package tv.mirada.iris.screens.search

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.service.ContentService

/**
 * The search field's suggestions: when the field filters (IrisAutoCompleteTextView does so 500 ms
 * after the last edit), the titles of the contents that match the typed text, asked of the
 * content service's search, each once, in the order found.
 */
class SearchSuggestionsAdapter(
    context: Context,
    private val contentService: ContentService
) : ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, ArrayList()) {

    private val suggestionsFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val titles = suggestionsFor(constraint?.toString().orEmpty())
            return FilterResults().apply {
                values = titles
                count = titles.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            clear()
            (results?.values as List<String>?)?.let { addAll(it) }
            if (count > 0) notifyDataSetChanged() else notifyDataSetInvalidated()
        }
    }

    override fun getFilter(): Filter = suggestionsFilter

    fun suggestionsFor(text: String): List<String> {
        val query = text.trim()
        if (query.isEmpty()) return emptyList()
        return try {
            contentService.searchContents(query, ContentService.SearchFilter.ALL)?.list.orEmpty()
                .mapNotNull { it.title }
                .filter { it.contains(query, ignoreCase = true) }
                .distinct()
                .take(MAX_SUGGESTIONS)
        } catch (e: Exception) {
            Logger.debug(TAG, "No suggestions for $query: ${e.message}")
            emptyList()
        }
    }

    companion object {
        private const val TAG = "SearchSuggestionsAdapter"
        const val MAX_SUGGESTIONS = 8
    }
}
