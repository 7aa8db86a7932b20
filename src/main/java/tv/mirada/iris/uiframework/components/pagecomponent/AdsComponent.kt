package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsLink

/**
 * An ad banner component. A copy with a new instanceId is a new instance for the page list.
 */
data class AdsComponent(
    override val id: String,
    override val pageId: String?,
    val type: Type,
    val idAdSpace: String?,
    val elementsLink: ElementsLink?,
    val instanceId: String? = null
) : Component {

    enum class Type {
        INLINE,
        SLIDER,
        FULL
    }
}
