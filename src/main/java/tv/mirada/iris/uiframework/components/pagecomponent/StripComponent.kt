package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.uiframework.components.Cell

/**
 * A strip of cells. deliveryListConfiguration is the side ("LEFT", "RIGHT") on which link cells
 * are placed, null for none. population names the special lists that the app fills itself.
 */
data class StripComponent(
    override val id: String,
    override val pageId: String?,
    val imageType: Cell.ImageType,
    val title: String?,
    val deliveryListConfiguration: String?,
    val population: Population?,
    val link: Any,
    val itemCount: Int,
    val query: String?,
    val otherSources: List<ElementsOtherSource>?,
    val displayCondition: String?,
    val instanceId: String? = null
) : Component {

    val componentId: String
        get() = id

    enum class Population {
        LAST_CHANNELS,
        CONTINUE_WATCHING,
        NETFLIX,
        WISH_LIST,
        BECAUSE_YOU_WATCHED,
        NETFLIX_SEARCH,
        MOST_WATCHED_CHANNELS,
        INSTALLED_APP
    }
}
