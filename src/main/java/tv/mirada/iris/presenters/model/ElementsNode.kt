package tv.mirada.iris.presenters.model

import tv.mirada.iris.android.androidinterface.model.DeepLinkData
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.domain.model.ProductImage
import tv.mirada.iris.presenters.Node

/**
 * One cell of a component as the screens show it: the cell, the delivery chosen to be shown for
 * it (null when it has none), its cover image and its viewing state. Parental control judges the
 * node by its cell (adult flag) and its delivery (deep link).
 */
class ElementsNode @JvmOverloads constructor(
    val cell: ElementsCell,
    val productImage: ProductImage?,
    val state: State,
    val delivery: ElementsDelivery? = null
) : ParentalControlBlockable, Node {

    /** The cell, under the name the parental-control overrides use. */
    val content: ElementsCell
        get() = cell

    override val title: String?
        get() = cell.displayName()

    override val sortOrder: Int?
        get() = cell.ordinal

    override val deepLinkData: DeepLinkData?
        get() = delivery?.deepLinkData

    override val isBlocked: Boolean?
        get() = cell.isAdult

    /**
     * The viewing state shown on the cell: new content, a new episode, a started (bookmarked) or
     * a finished bookmark.
     */
    enum class State {
        NONE,
        NEW,
        NEW_EPISODE,
        BOOKMARK,
        BOOKMARK_COMPLETED,
        /** None of the above: a package cell (the rentals list). */
        OTHER
    }
}
