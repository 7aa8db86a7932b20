package tv.mirada.iris.presenters.tabbar

import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.presenters.BaseElementsPresenter
import tv.mirada.iris.presenters.ComponentListener
import tv.mirada.iris.presenters.ElementsRefreshSchedulerImpl
import tv.mirada.iris.presenters.model.TabBarModel

/**
 * Keeps the selected tab and the filters' chosen values of a tab bar; the matrix of a tab reads
 * its content through applyFilters.
 */
class TabBarPresenter(
    view: TabBarContract.View,
    listener: ComponentListener,
    refreshScheduler: ElementsRefreshSchedulerImpl,
    resumed: Boolean
) : BaseElementsPresenter<TabBarContract.View, TabBarModel>(view, listener, refreshScheduler, resumed),
    TabBarContract.Presenter {

    var selectedTabIndex: Int = 0

    var model: TabBarModel? = null

    /** The chosen value id of each filter, by filter id; null means the filter's default. */
    private val filterValues = LinkedHashMap<String, String?>()

    override fun start(model: TabBarModel) {
        this.model = model
        id = model.id
        if (selectedTabIndex !in 0 until model.tabCount) selectedTabIndex = 0
        view?.setFilters(model.filters)
        view?.selectTab(selectedTabIndex)
    }

    /**
     * Selects the tab at tabIndex and shows its components (the items of its matrix; the view
     * builds them).
     */
    fun loadTab(tabIndex: Int, components: List<ElementsOtherSource>) {
        selectedTabIndex = tabIndex
        view?.showTabContent(tabIndex)
    }

    fun setFilterValue(filterId: String, value: String?) {
        filterValues[filterId] = value
        model?.filters?.let { filters ->
            filters.firstOrNull { it.id == filterId }?.currentSelectedValueId = value
            view?.setFilters(filters)
        }
    }

    /**
     * The link with each filter's chosen value (or its default) added to its parameters under
     * the filter's parameter name. A value is sent as its name (a value without one, such as an
     * "all" value, takes the parameter away); an id that is none of the filter's values is sent
     * as it is.
     */
    fun applyFilters(link: ElementsLink): ElementsLink {
        val params = LinkedHashMap<Any?, Any?>()
        link.params?.let { params.putAll(it) }
        model?.filters?.forEach { filter ->
            val name = filter.parameterName ?: return@forEach
            val value = (if (filter.id != null && filterValues.containsKey(filter.id)) filterValues[filter.id] else null)
                ?: filter.currentSelectedValueId ?: filter.defaultSelectedValueId
            val known = filter.filterValues?.firstOrNull { it.id == value }
            val sent = if (known != null) known.name else value
            if (sent != null) params[name] = sent else params.remove(name)
        }
        return ElementsLink(
            link.pageId, link.componentId, link.population, link.url, link.personalised,
            link.requestMethod, params, link.paginationId, link.imageType, link.hasOtherSources
        )
    }

    override fun refresh() {
        if (isResumed) view?.showTabContent(selectedTabIndex) else super.refresh()
    }

    override fun release() {
        model = null
        super.release()
    }
}
