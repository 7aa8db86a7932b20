package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource

/**
 * A matrix (grid) component as its presenter sees it: rows cells in all (the component's node
 * count) read page by page from link, a page being columns cells (its nodes per page).
 * otherSources are the sources whose nodes join the grid's own.
 */
data class MatrixModel(
    val id: String,
    val rows: Int,
    val columns: Int,
    val link: ElementsLink?,
    val imageType: String,
    val title: String?,
    val otherSources: List<ElementsOtherSource>?
) {
    val itemCount: Int
        get() = rows

    val columnCount: Int
        get() = columns
}
