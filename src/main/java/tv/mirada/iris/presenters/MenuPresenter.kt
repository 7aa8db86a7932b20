package tv.mirada.iris.presenters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.elements.ElementsError
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMenuItem
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.domain.FilterMenuSectionsUseCase
import tv.mirada.iris.domain.GetElementsComponentUseCase
import tv.mirada.iris.domain.parental.ParentalControl
import tv.mirada.iris.presenters.model.MenuItemModel

/**
 * Loads a menu component (its sections, arranged by its items into entries and sub-entries) in
 * the component's scope, leaves out the sections the profile may not open, and opens the chosen
 * entry: an entry with sub-entries shows them; a leaf runs its section's action.
 */
class MenuPresenter(
    view: MenuContract.View,
    listener: ComponentListener?,
    val wireframe: PageContract.Wireframe,
    val componentUseCase: GetElementsComponentUseCase,
    val filterMenuSectionsUseCase: FilterMenuSectionsUseCase,
    val parentalControl: ParentalControl,
    val netflixPresenter: NetflixContract.Presenter?,
    refreshScheduler: ElementsRefreshSchedulerImpl,
    resumed: Boolean
) : BaseElementsPresenter<MenuContract.View, ElementsLink>(view, listener, refreshScheduler, resumed),
    MenuContract.Presenter {

    var link: ElementsLink? = null

    /** The top-level entries, empty until loaded. */
    var menuItems: List<MenuItemModel> = emptyList()

    override fun start(model: ElementsLink) {
        link = model
        id = model.componentId
        val scope = refreshScheduler?.scope ?: return
        scope.launch {
            val result = withContext(Dispatchers.IO) { componentUseCase.getElements(model) }
            if (link != model) return@launch
            val data = result.value
            if (data == null) {
                handleError(model.componentId, result.error ?: ElementsError.GenericError)
                return@launch
            }
            menuItems = buildItems(data)
            view?.showMenuItems(menuItems)
            data.refreshPeriod?.let { scheduleRefresh(it * 1000L) }
        }
    }

    /**
     * The entries of the menu: its items in order, each with its sub-items; with no items, one
     * entry per section. Sections left out by the filter take their sub-entries with them.
     */
    private fun buildItems(data: ElementsComponentData): List<MenuItemModel> {
        val allowed = filterMenuSectionsUseCase.filter(data.sections.orEmpty()).associateBy { it.ordinal }
        fun toModel(item: ElementsMenuItem): MenuItemModel? {
            val section = allowed[item.sectionOrdinal] ?: return null
            return MenuItemModel(item.ordinal, section, item.subSections.orEmpty().mapNotNull { toModel(it) })
        }
        val items = data.items
        return if (items.isNullOrEmpty()) {
            allowed.values.sortedBy { it.ordinal }.map { MenuItemModel(it.ordinal, it, emptyList()) }
        } else {
            items.mapNotNull { toModel(it) }
        }
    }

    /** The entry with this ordinal, at any level, or null. */
    fun getMenuItem(ordinal: Int?): MenuItemModel? {
        ordinal ?: return null
        fun find(items: List<MenuItemModel>): MenuItemModel? {
            for (item in items) {
                if (item.ordinal == ordinal) return item
                find(item.items)?.let { return it }
            }
            return null
        }
        return find(menuItems)
    }

    /**
     * An entry with sub-entries shows them. A leaf opens its section, unless restoring (the
     * entry is only being shown again).
     */
    fun selectItem(item: MenuItemModel, restoring: Boolean) {
        if (item.items.isNotEmpty()) {
            view?.showMenuItem(item)
            return
        }
        if (restoring) return
        val section = item.section
        val action = section.select
        when (action?.type) {
            ElementsSelectAction.Type.EXT_APP -> if (action.packageName == NETFLIX_PACKAGE) {
                netflixPresenter?.launchNetflix()
            }
            ElementsSelectAction.Type.GUIDE ->
                wireframe.openSection(section.ordinal.toString(), ElementsSection.Type.GUIDE, false)
            ElementsSelectAction.Type.SERVICE ->
                wireframe.openSection(section.ordinal.toString(), ElementsSection.Type.LIVE, false)
            // The app's own sections (the rentals list, ...) by name, the subscriptions screen by its type
            ElementsSelectAction.Type.APP ->
                ElementsSection.Type.values().firstOrNull { it.name == (action.destination ?: action.appReference) }
                    ?.let { wireframe.openSection(section.ordinal.toString(), it, false) }
            ElementsSelectAction.Type.SUBSCRIPTION ->
                wireframe.openSection(section.ordinal.toString(), ElementsSection.Type.SUBSCRIPTION, false)
            else -> wireframe.openSection(action?.pageId ?: section.ordinal.toString(), ElementsSection.Type.HOME, true)
        }
    }

    override fun refresh() {
        val current = link
        if (isResumed && current != null) start(current) else super.refresh()
    }

    override fun release() {
        link = null
        super.release()
    }

    companion object {
        /** The partner app's package. */
        const val NETFLIX_PACKAGE = "com.netflix.ninja"
    }
}
