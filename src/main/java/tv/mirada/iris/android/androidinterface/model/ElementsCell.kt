package tv.mirada.iris.android.androidinterface.model

import java.util.Date

/**
 * One node of a component: what it shows, where it sits, where focus moves and what selecting it
 * does. Open so that special cells (NetflixCell) can supply their own text, deep link and badge.
 */
open class ElementsCell(
        open val type: Type,
        val ordinal: Int,
        val imageLocator: URLImageLocator? = null,
        val imageFormat: ImageFormat? = null,
        val imageType: Images.Type? = null,
        val title: String? = null,
        val contentTitle: String? = null,
        val subTitle: String? = null,
        val message: String? = null,
        val episodeTitle: String? = null,
        val parentalRating: Int? = null,
        val isAdult: Boolean = false,
        val size: ElementsSize? = null,
        val position: ElementsPosition? = null,
        val linkPosition: LinkPosition? = null,
        val genreList: List<*>? = null,
        val up: ElementsNodeTarget? = null,
        val down: ElementsNodeTarget? = null,
        val left: ElementsNodeTarget? = null,
        val right: ElementsNodeTarget? = null,
        val select: ElementsSelectAction? = null,
        val longSelect: List<ElementsSelectAction>? = null,
        val contentId: String? = null,
        val deliveries: List<ElementsDelivery>? = null,
        val seriesInfo: ElementsSeriesInfo? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val seriesReference: String? = null,
        open val deepLink: String? = null,
        val hasPreview: Boolean = false,
        val banner: ElementsBanner? = null,
        val wishlistLastUpdated: Date? = null,
        val eventDate: Date? = null,
        val count: Int? = null,
        val isEntitled: Boolean? = null,
        /** The name of a custom layout for the cell; the platform's pages set none. */
        val customLayout: String? = null,
        /** Whether the content can be recorded; the platform's pages don't send it. */
        val isRecordable: Boolean? = null
) {

    open val text: String? = null

    open val badgeCount: Int? = null

    /** The content id. */
    val id: String?
        get() = contentId

    val selectAction: ElementsSelectAction?
        get() = select

    val date: Date?
        get() = eventDate

    /** The series the cell belongs to. */
    val parentId: String?
        get() = seriesReference

    /** The parental rating level. */
    val level: Int?
        get() = parentalRating

    fun displayName(): String? = title ?: contentTitle

    /** The title, as the notification screens read it. */
    fun title(): String? = title

    /** The text under the title: the cell's message. */
    val description: String?
        get() = message

    fun description(): String? = message

    /** The cell's image, or null when it has none. */
    val image: Image?
        get() = imageLocator?.let { Image(it) }

    /**
     * A cell image: the sizes it comes in (null when none are listed) and its url in one of them.
     */
    class Image(private val locator: URLImageLocator) {
        val sizes: List<Images.Size>?
            get() = locator.sizes?.toList()

        fun url(size: Images.Size?): String? =
            if (size == null && locator.sizes != null) null else locator.resolveUrl(size)
    }

    enum class Type {
        CELL,
        MENU_SECTION,
        LINK,
        BANNER,
        NETFLIX_PROMO,
        DELETE
    }

    enum class ImageFormat {
        BACKGROUND,
        ICON
    }
}
