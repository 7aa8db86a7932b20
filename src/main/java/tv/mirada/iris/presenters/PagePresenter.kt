/*
 * Fetches on the executor with a spinner showing, then keeps the page id and mapped components, so
 * later component callbacks can redraw the list without fetching again. After release the view is
 * null, so a fetch still running ends without touching the screen.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.service.ElementsRepository
import tv.mirada.iris.uiframework.components.pagecomponent.Component
import tv.mirada.iris.uiframework.view.mappings.ElementsDataModelMapper

/**
 * Loads an Elements page (the home page when [pageName] is null) through the elements service,
 * maps its components and shows them; a page that fails to load shows the error and a retry.
 */
class PagePresenter(
    private var view: PageContract.View?,
    private val elementsRepository: ElementsRepository,
    private val dataModelMapper: ElementsDataModelMapper,
    private val executor: MiradaExecutor,
    private val pageName: String?
) : PageContract.Presenter {

    /**
     * Stays empty until a page loads, and a page without an id also leaves it empty.
     */
    private var pageId: String = ""
    private var components: List<Component> = emptyList()

    fun start() {
        view?.showSpinner()
        executor.executeSafely({ elementsRepository.fetchPage(pageName, null, false) }, {
            view?.hideSpinner()
            view?.showError()
            view?.showRetry()
        }) { result ->
            val page = result.data
            view?.hideSpinner()
            if (!result.isSuccess || page == null) {
                view?.showError()
                view?.showRetry()
                return@executeSafely
            }
            pageId = page.id.orEmpty()
            page.title?.let { view?.showTitle(it) }
            components = dataModelMapper.mapComponents(page)
            view?.showItems(pageId, components, false)
        }
    }

    /**
     * Clearing comes first, so the new load starts from an empty screen instead of the old items.
     */
    fun retry() {
        view?.clearContent()
        start()
    }

    fun release() {
        view = null
    }

    override fun onComponentSelected(componentId: String) = Unit

    override fun onComponentUpdated(componentId: String) = Unit

    override fun onComponentRemoved(id: String) {
        // An id that is not listed leaves the list unchanged, but the list is still redrawn.
        components = components.filter { it.id != id }
        view?.showItems(pageId, components, false)
    }

    override fun updateComponent(componentId: String) {
        view?.showItems(pageId, components, false)
    }
}
