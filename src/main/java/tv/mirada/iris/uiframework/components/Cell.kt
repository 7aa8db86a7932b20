package tv.mirada.iris.uiframework.components

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.ElementsNodeTarget
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.ImageLocator
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * What a cell view shows for one node of a component, as DefaultElementsDataModelMapper builds it.
 * Images: imageLocator is the cell's own image, fallbackImage the genre image tried when it is
 * missing, logo the product logo and logoFallback the drawable that stands in for it. badgeIcon is
 * the recording status drawable. startTime and endTime are the schedule shown with progress.
 */
data class Cell(
    val type: Type,
    val cellType: CellType?,
    val id: String?,
    val uniqueId: String,
    val imageLocator: URLImageLocator?,
    val fallbackImage: URLImageLocator?,
    val imageFormat: ImageFormat?,
    val title: String?,
    val subtitle: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val detail: String?,
    val logo: ImageLocator?,
    val logoFallback: Int?,
    val isNew: Boolean,
    val state: CellState?,
    val dimmed: Boolean,
    val startTime: Date?,
    val endTime: Date?,
    val availabilityStart: Date?,
    val availabilityEnd: Date?,
    val visibilityStart: Date?,
    val visibilityEnd: Date?,
    val action: ElementsSelectAction?,
    val selectActions: List<ElementsSelectAction>?,
    val templateSize: TemplateSize?,
    val templatePosition: TemplatePosition?,
    val linkPosition: LinkPosition?,
    val linkActionLeft: ElementsNodeTarget?,
    val linkActionUp: ElementsNodeTarget?,
    val linkActionRight: ElementsNodeTarget?,
    val linkActionDown: ElementsNodeTarget?,
    val analyticsId: String?,
    val showSeries: Boolean,
    val badgeIcon: Int?,
    val isInLibrary: Boolean,
    val isRental: Boolean,
    val selected: Boolean,
    val preview: CellPreview?,
    val imageType: ImageType?,
    /** Whether the cell view draws a shadow behind it (the episodes grid asks for one). */
    val bgShadow: Boolean = false
) {

    /**
     * A cell with only its kind, its index in the list and its key; logo, when given, is the
     * address of its logo image (MatrixAdapter's loading placeholder passes "#LOADING").
     */
    constructor(type: Type, cellType: CellType?, index: Int, uniqueId: String, logo: String? = null) : this(
        type = type, cellType = cellType, id = null, uniqueId = uniqueId, imageLocator = null,
        fallbackImage = null, imageFormat = null, title = null, subtitle = null, seasonNumber = null,
        episodeNumber = null, detail = null, logo = logo?.let { URLImageLocator(it) }, logoFallback = null,
        isNew = false, state = null, dimmed = false, startTime = null, endTime = null,
        availabilityStart = null, availabilityEnd = null, visibilityStart = null, visibilityEnd = null,
        action = null, selectActions = null, templateSize = null, templatePosition = null,
        linkPosition = null, linkActionLeft = null, linkActionUp = null, linkActionRight = null,
        linkActionDown = null, analyticsId = null, showSeries = false, badgeIcon = null,
        isInLibrary = false, isRental = false, selected = false, preview = null, imageType = null
    ) {
        this.index = index
    }

    /** Identifies the cell among its list's cells (its unique id). */
    val key: String
        get() = uniqueId

    /** Position of the cell in the list it is shown in. */
    var index: Int = 0
    var isFirst: Boolean = false
    var isLast: Boolean = false

    var style: String? = null
    var layout: String? = null

    var startover: Boolean = false
    var hideLogo: Boolean = false
    var showPlusLogo: Boolean = false
    var newBadgeHidden: Boolean = false

    /**
     * This cell with [subtitle] under its title, [language] as its detail line and [new] as its
     * new badge (the rentals list: the duration and the time left). The list position is kept.
     */
    fun withSubtitle(subtitle: String?, language: String?, new: Boolean): Cell =
        copy(subtitle = subtitle, detail = language, isNew = new).also {
            it.index = index
            it.isFirst = isFirst
            it.isLast = isLast
        }

    enum class Type {
        CELL,
        MENU_SECTION,
        LINK,
        BANNER,
        NETFLIX_PROMO,
        DELETE
    }

    /**
     * What selecting the cell opens.
     */
    enum class CellType {
        APP,
        CONTENT,
        SERVICE,
        PAGE
    }

    /**
     * The order matters: CellAdapter uses the ordinal as the view type (0-2 posters, 3, 5, 6
     * snapshots, 4, 7, 8 reduced, 9, 10 circular). The mapper produces only the first eleven.
     */
    enum class ImageType {
        POSTER,
        BIG_POSTER,
        JUMBO_POSTER,
        SNAPSHOT,
        REDUCED_SNAPSHOT,
        BIG_SNAPSHOT,
        JUMBO_SNAPSHOT,
        SQUARE,
        BIG_SQUARE,
        CIRCLE,
        BIG_CIRCLE,
        PORTRAIT,
        COVER,
        SMALL_POSTER,
        MID_POSTER,
        LARGE_POSTER,
        SMALL_SNAPSHOT,
        LARGE_SNAPSHOT,
        FEATURED,
        SQUARE_ACTOR,
        HEXAGONAL_ACTOR,
        ROUND_ACTOR,
        ROUND_AVATAR
    }

    enum class ImageFormat {
        BACKGROUND,
        ICON
    }

    enum class CellState {
        NEW,
        BOOKMARK,
        NEW_EPISODE,
        BOOKMARK_COMPLETED
    }

    enum class LinkPosition {
        LEFT,
        RIGHT
    }

    /** Size of a template cell in template units. */
    data class TemplateSize(val width: Int, val height: Int)

    /** Position of a template cell in template units. */
    data class TemplatePosition(val x: Int, val y: Int)
}
