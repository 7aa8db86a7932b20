package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsLink

/**
 * A page's menu; its sections load through link.
 */
data class MenuComponent(
    override val id: String,
    override val pageId: String?,
    val link: ElementsLink?,
    val type: Type
) : Component {

    /** The link the menu's entries load from: its own link, or one naming this component. */
    val menuId: ElementsLink
        get() = link ?: ElementsLink(pageId, id, null, null, null, null)

    enum class Type {
        MATRIX,
        STRIP,
        MINIMAL,
        TABS,
        SIDEBAR
    }
}
