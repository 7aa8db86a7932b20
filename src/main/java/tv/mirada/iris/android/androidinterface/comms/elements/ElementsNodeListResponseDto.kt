/*
 * Describes the Gson shape of a node-list reply, which ElementsApiClient receives for a component
 * link and toElementsComponentData turns into model data. The top-level fields describe the list
 * as a whole. The nested classes describe nodes, banners and their videos and streams, select
 * actions, deliveries, menu sections and menu items; nodes and sections share the same
 * select-action class. Enum-like values arrive as plain strings and are matched only in the
 * mapper, so an unexpected value still parses here. Gson sets the top-level fields as mutable
 * vars, while the nested classes are read-only data classes.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import com.google.gson.annotations.SerializedName

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.commons.AppDetailsDto
import tv.mirada.iris.android.androidinterface.comms.commons.ImageLinkDto

/**
 * The data behind a component link as the platform sends it: the nodes of a strip or matrix, or
 * the sections and items of a menu. Times are milliseconds since the epoch; any missing key stays
 * null.
 */
class ElementsNodeListResponseDto : GenericResponseDto() {

    /**
     * A missing id becomes an empty string in the mapped data.
     */
    @SerializedName("id")
    var id: String? = null

    /**
     * Copied unchanged into the mapped data, as is version.
     */
    @SerializedName("page")
    var page: String? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("size")
    var size: SizeDto? = null

    /**
     * Copied unchanged into the model together with nodesPerPage.
     */
    @SerializedName("nodesCount")
    var nodesCount: Int? = null

    @SerializedName("nodesPerPage")
    var nodesPerPage: Int? = null

    /**
     * The mapper turns this into a Date, and refreshStart the same way; a null stays null.
     */
    @SerializedName("expires")
    var expires: Long? = null

    @SerializedName("refreshStart")
    var refreshStart: Long? = null

    @SerializedName("refreshPeriod")
    var refreshPeriod: Int? = null

    /**
     * A missing list maps to no cells. A node without an ordinal takes its index here, e.g. the
     * first such node gets 0. Each node's focus targets, select actions, deliveries and optional
     * banner are converted along with it.
     */
    @SerializedName("nodes")
    var nodes: List<NodeDto>? = null

    /**
     * Like nodes, sections and items become empty lists when missing, and their missing ordinals
     * also take the list index.
     */
    @SerializedName("sections")
    var sections: List<SectionDto>? = null

    /**
     * Each item's section refers to a section ordinal; an item without one uses its own ordinal.
     */
    @SerializedName("items")
    var items: List<MenuItemDto>? = null

    /**
     * Unlike the lists above, a missing filters list stays null in the model rather than becoming
     * empty.
     */
    @SerializedName("filters")
    var filters: List<FilterDto>? = null

    /**
     * Used both by the list and by each node. The mapper turns a missing width or height into 0,
     * e.g. {width: 320} gives 320 by 0.
     */
    data class SizeDto(
        @SerializedName("width")
        val width: Int?,
        @SerializedName("height")
        val height: Int?
    )

    /**
     * A node's x and y; if either is missing, the mapper turns it into 0.
     */
    data class PositionDto(
        @SerializedName("x")
        val x: Int?,
        @SerializedName("y")
        val y: Int?
    )

    /**
     * One node. type is an ElementsCell.Type name; interaction gives the focus moves.
     */
    data class NodeDto(
        @SerializedName("type")
        val type: String?,
        @SerializedName("ordinal")
        val ordinal: Int?,
        @SerializedName("image")
        val image: ImageLinkDto?,
        @SerializedName("imageFormat")
        val imageFormat: String?,
        @SerializedName("imageType")
        val imageType: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("contentTitle")
        val contentTitle: String?,
        @SerializedName("subTitle")
        val subTitle: String?,
        @SerializedName("message")
        val message: String?,
        @SerializedName("episodeTitle")
        val episodeTitle: String?,
        @SerializedName("parentalRating")
        val parentalRating: Int?,
        @SerializedName("isAdult")
        val isAdult: Boolean?,
        @SerializedName("size")
        val size: SizeDto?,
        @SerializedName("position")
        val position: PositionDto?,
        @SerializedName("linkPosition")
        val linkPosition: String?,
        @SerializedName("genres")
        val genres: List<String>?,
        @SerializedName("interaction")
        val interaction: InteractionDto?,
        @SerializedName("select")
        val select: SelectActionDto?,
        @SerializedName("longSelect")
        val longSelect: List<SelectActionDto>?,
        @SerializedName("contentId")
        val contentId: String?,
        @SerializedName("deliveries")
        val deliveries: List<DeliveryDto>?,
        @SerializedName("seasonNumber")
        val seasonNumber: Int?,
        @SerializedName("episodeNumber")
        val episodeNumber: Int?,
        @SerializedName("seriesReference")
        val seriesReference: String?,
        @SerializedName("deepLink")
        val deepLink: String?,
        @SerializedName("hasPreview")
        val hasPreview: Boolean?,
        @SerializedName("banner")
        val banner: BannerDto?
    )

    /**
     * What makes a node a banner: its type (an ElementsBanner BannerType name, or none for a plain
     * banner), how long it shows in seconds, and optionally its video.
     */
    data class BannerDto(
        @SerializedName("bannerType")
        val bannerType: String?,
        @SerializedName("bannerVideo")
        val bannerVideo: BannerVideoDto?,
        @SerializedName("bannerVideoLive")
        val bannerVideoLive: BannerVideoDto?,
        @SerializedName("bannerDuration")
        val bannerDuration: Int?,
        @SerializedName("autoRun")
        val autoRun: Boolean?,
        @SerializedName("autoRunTime")
        val autoRunTime: Int?,
        @SerializedName("analyticsRef")
        val analyticsRef: String?,
        @SerializedName("externalRef")
        val externalRef: String?,
        @SerializedName("logo")
        val logo: ImageLinkDto?,
        @SerializedName("fullscreen")
        val fullscreen: Boolean?
    )

    /**
     * A banner's video: a channel (videoType SERVICE, channelServiceId) or its own streams
     * (STANDALONE), and how it auto-plays.
     */
    data class BannerVideoDto(
        @SerializedName("videoType")
        val videoType: String?,
        @SerializedName("streams")
        val streams: List<StreamDto>?,
        @SerializedName("bannerAutoPlay")
        val bannerAutoPlay: Boolean?,
        @SerializedName("bannerAutoPlayDelay")
        val bannerAutoPlayDelay: Int?,
        @SerializedName("autoPlayMaxReps")
        val autoPlayMaxReps: Int?,
        @SerializedName("channelServiceId")
        val channelServiceId: String?,
        @SerializedName("autoPlayDurationOverride")
        val autoPlayDurationOverride: Int?
    )

    /** One stream of a banner video: its URL, playback type and provider; lower priority wins. */
    data class StreamDto(
        @SerializedName("url")
        val url: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("provider")
        val provider: String?,
        @SerializedName("priority")
        val priority: Int?
    )

    /**
     * What selecting a node or a section does. type is an ElementsSelectAction.Type name, method
     * GET or POST.
     */
    data class SelectActionDto(
        @SerializedName("type")
        val type: String?,
        @SerializedName("context")
        val context: String?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("appReference")
        val appReference: String?,
        @SerializedName("appFriendlyName")
        val appFriendlyName: String?,
        @SerializedName("channelId")
        val channelId: String?,
        @SerializedName("pageId")
        val pageId: String?,
        @SerializedName("personalised")
        val personalised: Boolean?,
        @SerializedName("method")
        val method: String?,
        @SerializedName("params")
        val params: Map<String, String>?,
        @SerializedName("packageId")
        val packageId: String?,
        @SerializedName("operatorPackageId")
        val operatorPackageId: String?
    )

    /**
     * One delivery of a node's content. context is an ElementsContext name.
     */
    data class DeliveryDto(
        @SerializedName("context")
        val context: String?,
        @SerializedName("deliveryId")
        val deliveryId: String?,
        @SerializedName("broadcastStart")
        val broadcastStart: Long?,
        @SerializedName("broadcastEnd")
        val broadcastEnd: Long?,
        @SerializedName("availabilityStart")
        val availabilityStart: Long?,
        @SerializedName("availabilityEnd")
        val availabilityEnd: Long?,
        @SerializedName("isLiveStream")
        val isLiveStream: Boolean?,
        @SerializedName("channelId")
        val channelId: String?,
        @SerializedName("bookmarkId")
        val bookmarkId: Int?,
        @SerializedName("bookmarkProgress")
        val bookmarkProgress: Int?,
        @SerializedName("appDetails")
        val appDetails: AppDetailsDto?
    )

    /**
     * One menu section with its plain, focused and selected images.
     */
    data class SectionDto(
        @SerializedName("ordinal")
        val ordinal: Int?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("focusedImage")
        val focusedImage: String?,
        @SerializedName("selectedImage")
        val selectedImage: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("select")
        val select: SelectActionDto?,
        @SerializedName("hideSectionName")
        val hideSectionName: Boolean?,
        @SerializedName("packageId")
        val packageId: String?,
        @SerializedName("parentalRating")
        val parentalRating: Int?,
        @SerializedName("isAdult")
        val isAdult: Boolean?
    )

    /**
     * One menu entry pointing at a section by its ordinal.
     */
    data class MenuItemDto(
        @SerializedName("ordinal")
        val ordinal: Int?,
        @SerializedName("section")
        val section: Int?,
        @SerializedName("subSections")
        val subSections: List<MenuItemDto>?
    )
}
