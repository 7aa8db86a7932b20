/*
 * Holds the data of one multistrip page component; instanceId defaults to null and marks a
 * separate copy of it.
 */
package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent
import tv.mirada.iris.uiframework.components.Cell

/**
 * A group of strips loaded through one link.
 */
data class MultistripComponent(
    override val id: String,
    override val pageId: String?,
    val imageType: Cell.ImageType,
    val title: String?,
    val content: ElementsMultistripComponent.ListContent?,
    val linkPosition: String?,
    val link: Any,
    val query: String?,
    val instanceId: String? = null
) : Component {

    /**
     * Is the same value as id under another name.
     */
    val componentId: String
        get() = id
}
