package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsFilter

/**
 * Tabs of components: components holds one list per title, in the same order.
 */
data class TabBarComponent(
    override val id: String,
    override val pageId: String?,
    val tabTitles: List<String>,
    val components: List<List<Component>>,
    val filters: ArrayList<ElementsFilter>
) : Component
