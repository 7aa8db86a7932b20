/*
 * Tests how TabBarPresenter.applyFilters rewrites an ElementsLink's params from its filters.
 * presenter() builds the presenter with do-nothing proxies for its view and listener and a
 * scheduler on an unconfined scope, then starts it with a TabBarModel holding the given filters.
 * setFilterValue picks a value by filter id and value id, and applyFilters returns the link with
 * each filter's parameter set to the chosen value's parameter value. Parameters that no filter
 * covers, such as size, pass through unchanged.
 */
package tv.mirada.iris.presenters.tabbar

import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsFilterValue
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ElementsRefreshSchedulerImpl
import tv.mirada.iris.presenters.model.TabBarModel

/** How a tab bar's filters reach the link of its matrix. */
class TabBarPresenterTest {

    /**
     * A proxy for interface T. Any method returning a primitive boolean returns false, since null
     * cannot be unboxed there; every other method returns null.
     */
    private inline fun <reified T> nothing(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            if (method.returnType == java.lang.Boolean.TYPE) false else null
        } as T

    private fun presenter(vararg filters: ElementsFilter) = TabBarPresenter(
        nothing<TabBarContract.View>(), nothing<ComponentListener>(),
        ElementsRefreshSchedulerImpl(CoroutineScope(Dispatchers.Unconfined)), false
    ).apply { start(TabBarModel("tabs", 2, filters.toList())) }

    /**
     * As the first assertion shows, this filter falls back to SUBCATEGORY_ALL, whose parameter
     * value is null, so the genre parameter is removed from the link.
     */
    private val genre = ElementsFilter("FILTER_SUBCATEGORY", "genre", null, "SUBCATEGORY_ALL", listOf(
        ElementsFilterValue("SUBCATEGORY_ALL", null, "All genres"), ElementsFilterValue("g4", "g4", "Kids")), "Genre")
    private val sort = ElementsFilter("FILTER_SORTBY", "sort", "SORTBY_ALPHA", "SORTBY_ALPHA", listOf(
        ElementsFilterValue("SORTBY_ALPHA", "ALPHA", "A to Z"), ElementsFilterValue("SORTBY_NEW", "NEWEST", "Newest")), "Sort by")

    /**
     * The link's own genre g1 is there to show that the filter's "all" value removes it.
     */
    private val link = ElementsLink("movies", "all", "elements/nodes/contents", false,
        hashMapOf("genre" to "g1", "sort" to "ALPHA", "size" to "6"), null)

    @Test
    fun eachFilterSendsItsChosenValuesNameAndAnAllValueTakesTheParameterAway() {
        val presenter = presenter(genre, sort)
        // The defaults: all genres (the link's own genre goes) and A to Z.
        assertEquals(mapOf("sort" to "ALPHA", "size" to "6"), presenter.applyFilters(link).params)

        // Filters are set by their ids, and the values by their value ids, which map to NEWEST and
        // g4.
        presenter.setFilterValue("FILTER_SORTBY", "SORTBY_NEW")
        presenter.setFilterValue("FILTER_SUBCATEGORY", "g4")
        assertEquals(mapOf("genre" to "g4", "sort" to "NEWEST", "size" to "6"), presenter.applyFilters(link).params)

        // A value id the filter doesn't list goes as it is.
        presenter.setFilterValue("FILTER_SORTBY", "POPULAR")
        // An unlisted value id is sent unchanged as the parameter value.
        assertEquals("POPULAR", presenter.applyFilters(link).params?.get("sort"))
    }
}
