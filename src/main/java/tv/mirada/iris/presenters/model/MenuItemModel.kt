package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsSection

/**
 * One entry of a menu: its section and the entries under it (empty for a leaf).
 */
data class MenuItemModel(
    val ordinal: Int,
    val section: ElementsSection,
    val items: List<MenuItemModel>
)
