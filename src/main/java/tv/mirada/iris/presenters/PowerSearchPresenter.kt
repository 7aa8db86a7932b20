package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.PowerSearchQuery
import tv.mirada.iris.android.androidinterface.service.ContentService
import tv.mirada.iris.android.androidinterface.service.ElementsRepository
import tv.mirada.iris.android.televisa.search.contract.SearchContract
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.components.pagecomponent.StripComponent
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

/**
 * The search screen's presenter: every query from the search field runs the power search through
 * the elements service, once per result group (titles on demand, then broadcast events; nDVR
 * recordings instead of events when [isNdvr]), and hands the mapped components to the wireframe in
 * that order. A blank query clears the results; a query answered after a newer one is dropped.
 */
class PowerSearchPresenter(
    private var view: PowerSearchContract.View?,
    private var wireframe: PowerSearchContract.Wireframe?,
    private val elementsRepository: ElementsRepository,
    private val dataModelMapper: ElementsDataModelMapper,
    private val executor: MiradaExecutor,
    private val deviceId: String?,
    private val isNdvr: Boolean
) : PowerSearchContract.Presenter, SearchContract.down, ComponentListener {

    /** The query whose results are awaited or shown; "" when none. */
    var currentQuery: String = ""
        private set

    /** The components shown for [currentQuery]. */
    var components: List<Component> = emptyList()
        private set

    override fun onSearchQueryChanged(expression: String) {
        val phrase = expression.trim()
        if (phrase == currentQuery) return
        currentQuery = phrase
        if (phrase.isEmpty()) {
            view?.setSearching(false)
            components = emptyList()
            wireframe?.clearContent()
            view?.showResults(phrase, null)
            return
        }
        view?.setSearching(true)
        executor.executeSafely({ search(phrase) }, {
            if (phrase == currentQuery) {
                view?.setSearching(false)
                wireframe?.showError()
            }
        }) { components ->
            if (phrase != currentQuery || view?.isAdded() != true) return@executeSafely
            this.components = components
            view?.setSearching(false)
            wireframe?.showItems(PAGE_ID, components, false)
            view?.showResults(phrase, components)
        }
    }

    /**
     * The search's result groups, in order, each the components of one power search page;
     * groups without items are left out.
     */
    fun search(phrase: String): List<Component> =
        buildQueries(phrase, deviceId, isNdvr).flatMap { query ->
            val result = elementsRepository.runPowerSearch(query)
            val page = result.data
            if (!result.isSuccess || page == null) emptyList()
            else dataModelMapper.mapComponents(page).mapNotNull { component ->
                // Each group keeps its own id, so that the list tells the groups apart.
                if (component !is StripComponent) component
                else if (component.itemCount == 0) null
                else component.copy(id = "${component.id}-${query.broadcastType.lowercase()}")
            }
        }

    override fun onComponentSelected(componentId: String) = Unit

    override fun onComponentUpdated(componentId: String) = Unit

    override fun onComponentRemoved(id: String) {
        components = components.filter { it.id != id }
        wireframe?.showItems(PAGE_ID, components, false)
        view?.showResults(currentQuery, components)
    }

    override fun updateComponent(componentId: String) {
        wireframe?.showItems(PAGE_ID, components, false)
    }

    fun release() {
        view = null
        wireframe = null
    }

    companion object {
        const val PAGE_ID = "search"

        /**
         * One query per result group: VOD titles, then broadcasts (recordings in the nDVR
         * search). Bouquets are not narrowed: the platform answers for the caller's own.
         */
        @JvmStatic
        fun buildQueries(phrase: String, deviceId: String?, isNdvr: Boolean): List<PowerSearchQuery> =
            listOf(
                ContentService.SearchFilter.VOD,
                if (isNdvr) ContentService.SearchFilter.RECORDING else ContentService.SearchFilter.BROADCAST
            ).map { PowerSearchQuery(phrase.trim(), it.name, "", deviceId) }
    }
}
