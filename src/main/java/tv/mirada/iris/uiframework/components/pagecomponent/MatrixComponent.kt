package tv.mirada.iris.uiframework.components.pagecomponent

import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.uiframework.components.Cell

/**
 * A paged grid of cells. link is where the cells load from; a tab bar replaces it with the link
 * that carries its filters (dataSource is the same value). items are the other sources whose nodes
 * join the grid.
 */
class MatrixComponent(
    override val id: String,
    override val pageId: String?,
    val imageType: Cell.ImageType,
    val columns: Int,
    val rows: Int,
    val population: Population?,
    var link: Any,
    val filters: List<ElementsFilter>?,
    val title: String?,
    val items: List<ElementsOtherSource>?
) : Component {

    var dataSource: Any
        get() = link
        set(value) {
            link = value
        }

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
