package tv.mirada.iris.android.androidinterface.model

import tv.mirada.iris.android.androidinterface.comms.elements.FilterDto

/**
 * tabs holds one component list per title, in the same order.
 */
data class ElementsTabBarComponent(
        override val id: String,
        val titles: List<String>,
        val tabs: List<List<ElementsComponent>>,
        val filters: List<FilterDto>?
) : ElementsComponent
