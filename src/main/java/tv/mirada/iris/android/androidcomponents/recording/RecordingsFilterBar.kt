package tv.mirada.iris.android.androidcomponents.recording

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import java.util.ArrayList
import tv.mirada.iris.android.androidinterface.model.Category

/**
 * The bar above the recordings list (phone and tablet forms): it keeps the [filterStatus] that the
 * list is shown by, and tells its OnRecordingsFilterBarListener when it changes.
 */
abstract class RecordingsFilterBar : Fragment() {

    @JvmField
    val filterStatus = FilterStatus()

    /** Set up once the bar's view is made; the forms fill in their titles and choices. */
    open fun initFilterBar() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFilterBar()
    }

    /** The categories (top level) that the recordings can be filtered by. */
    abstract fun setCategories(categories: ArrayList<Category>)

    abstract fun setBarVisibility(status: Int)

    abstract fun setFilterBarListener(filterBarListener: OnRecordingsFilterBarListener?)

    /**
     * What the list is filtered and sorted by. A phone bar sets the chosen category (a top-level
     * one or one of its sub-categories) as [selectedCategory]; a tablet bar, with a selector for
     * each level, sets [category] and [subcategory].
     */
    class FilterStatus {
        @JvmField var filterType = OnRecordingsFilterBarListener.FilterType.All
        @JvmField var sortType = OnRecordingsFilterBarListener.SortType.Alpha
        @JvmField var recType = OnRecordingsFilterBarListener.RecType.All
        @JvmField var selectedCategory: Category? = null
        @JvmField var category: Category? = null
        @JvmField var subcategory: Category? = null

        /** The category that the recordings must belong to (none: all of them). */
        fun getSelectedCategory(): Category? = selectedCategory ?: category

        /** The top-level category of the chosen one. */
        fun getCategory(): Category? = selectedCategory?.let { it.parent ?: it } ?: category

        /** The chosen sub-category, when a sub-category is chosen. */
        fun getSubCategory(): Category? = selectedCategory?.takeIf { it.parent != null } ?: subcategory
    }

    companion object {
        /** A category whose genres are none matches no recording, so no bar offers it. */
        @JvmStatic
        fun isExcludedCategory(category: Category): Boolean = category.tags.isNullOrEmpty()
    }
}
