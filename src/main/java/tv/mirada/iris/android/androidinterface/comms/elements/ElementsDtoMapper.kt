/*
 * Turns the Gson response DTOs into the app's Elements models: a page becomes its components with
 * their load links, and a node list becomes cells, menu sections, menu items and filters.
 * Enum-like strings go through enumOrNull, which matches constant names without regard to case;
 * each caller then either picks a fallback constant or keeps null. Missing ordinals and ids fall
 * back to the list index, epoch-millisecond times become Date, absent booleans become false, and
 * absent counts and sizes become 0. The page id and each component id are copied into that
 * component's link, and section image paths are resolved against the image base URL.
 */
package tv.mirada.iris.android.androidinterface.comms.elements

import java.util.Date

import tv.mirada.iris.android.androidinterface.comms.commons.AppDetailsDto
import tv.mirada.iris.android.androidinterface.comms.purchases.toUrlImageLocator
import tv.mirada.iris.android.androidinterface.model.AdBannerComponent
import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.BannerType
import tv.mirada.iris.android.androidinterface.model.ElementsBanner
import tv.mirada.iris.android.androidinterface.model.ElementsBannerVideo
import tv.mirada.iris.android.androidinterface.model.ElementsCell
import tv.mirada.iris.android.androidinterface.model.ElementsComponent
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.model.ElementsContext
import tv.mirada.iris.android.androidinterface.model.ElementsDelivery
import tv.mirada.iris.android.androidinterface.model.ElementsFilter
import tv.mirada.iris.android.androidinterface.model.ElementsFilterValue
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMatrixComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuItem
import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsNodeTarget
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsPosition
import tv.mirada.iris.android.androidinterface.model.ElementsSection
import tv.mirada.iris.android.androidinterface.model.ElementsSelectAction
import tv.mirada.iris.android.androidinterface.model.ElementsSize
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTabBarComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTemplateComponent
import tv.mirada.iris.android.androidinterface.model.HttpRequestMethod
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkPosition
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable

/**
 * Builds the page. Components of an unknown type are left out; a component without an id gets
 * its position in the list.
 */
fun ElementsPageResponseDto.toElementsPage(connectionSettings: PlatformConnectionSettings): ElementsPage {
    // The id is read once. A page without a name takes its id (which may itself be null), and a
    // page without an id gets an empty id.
    val pageId = id
    return ElementsPage(
        pageId.orEmpty(),
        name ?: pageId,
        title,
        components.orEmpty().mapIndexedNotNull { index, component -> component.toComponent(pageId, index) },
        expires?.let { Date(it) },
        version,
        analyticsRef,
        conditionalFiltering,
        refreshStart?.let { Date(it) },
        refreshPeriod
    )
}

/**
 * Builds the data behind a link: cells from the nodes, sections and items of a menu.
 */
fun ElementsNodeListResponseDto.toElementsComponentData(
    connectionSettings: PlatformConnectionSettings
): ElementsComponentData = ElementsComponentData(
    id.orEmpty(),
    page,
    version,
    nodes.orEmpty().mapIndexed { index, node -> node.toCell(index, connectionSettings) },
    title,
    size?.let { ElementsSize(it.width ?: 0, it.height ?: 0) },
    sections.orEmpty().mapIndexed { index, section -> section.toSection(index, connectionSettings) },
    items.orEmpty().mapIndexed { index, item -> item.toMenuItem(index) },
    nodesCount,
    nodesPerPage,
    filters?.map { it.toElementsFilter() },
    expires?.let { Date(it) },
    refreshStart?.let { Date(it) },
    refreshPeriod
)

/**
 * Example: the third component with no id gets id "2". The link is built before the type is
 * checked, so an unknown type still builds a link that is then thrown away.
 */
private fun ElementsPageResponseDto.ComponentDto.toComponent(pageId: String?, index: Int): ElementsComponent? {
    val componentId = id ?: index.toString()
    val link = load?.toLink(pageId, componentId, imageType(), !otherSources.isNullOrEmpty())
    // The type is lowercased, so "Strip" and "strip" both match. For strip and matrix, the node
    // count falls back from the component to its load and then to 0. Tab components are mapped by
    // this same function with their index inside the tab, so id-less components in different tabs
    // can share an id, and unknown ones are dropped from their tab.
    return when (type?.lowercase()) {
        "menu" -> ElementsMenuComponent(
            componentId,
            enumOrNull<ElementsMenuComponent.Type>(menuType) ?: ElementsMenuComponent.Type.NONE,
            analyticsRef,
            link
        )
        "strip" -> ElementsStripComponent(
            componentId, analyticsRef, imageType(), linkPosition(), link, title,
            nodesCount ?: load?.nodesCount ?: 0, query, otherSources(), displayCondition
        )
        "matrix" -> ElementsMatrixComponent(
            componentId, analyticsRef, imageType(), linkPosition(), link, title,
            nodesCount ?: load?.nodesCount ?: 0, nodesPerPage ?: 0,
            filters?.map { it.toElementsFilter() }, query, otherSources()
        )
        "multistrip" -> ElementsMultistripComponent(
            componentId, analyticsRef, listContent, groupTitle, imageType(), linkPosition(), link, query
        )
        "template" -> ElementsTemplateComponent(
            componentId, imageType(), link, title, linkPosition(), displayCondition
        )
        "adbanner" -> AdBannerComponent(
            componentId,
            analyticsRef,
            enumOrNull<AdBannerComponent.AdType>(adType) ?: AdBannerComponent.AdType.INLINE,
            link
        )
        "tabbar" -> ElementsTabBarComponent(
            componentId,
            titles.orEmpty(),
            tabs.orEmpty().map { tab ->
                tab.mapIndexedNotNull { tabIndex, component -> component.toComponent(pageId, tabIndex) }
            },
            filters
        )
        else -> null
    }
}

/**
 * An absent or unknown image type means POSTER; the same value goes to both the link and the
 * component.
 */
private fun ElementsPageResponseDto.ComponentDto.imageType(): Images.Type =
    enumOrNull<Images.Type>(imageType) ?: Images.Type.POSTER

/**
 * Unlike imageType, an unknown link position stays null.
 */
private fun ElementsPageResponseDto.ComponentDto.linkPosition(): LinkPosition? =
    enumOrNull<LinkPosition>(linkPosition)

/**
 * These app details get no delivery id, unlike those of a delivery.
 */
private fun ElementsPageResponseDto.ComponentDto.otherSources(): List<ElementsOtherSource> =
    otherSources.orEmpty().map {
        ElementsOtherSource(it.id, it.componentId, it.count, it.maxPosition, it.appDetails?.toAppDetails(null))
    }

/**
 * An unknown or absent method gives null, which fetchLinkData sends as a GET. hasOtherSources
 * tells whether the component listed any other sources.
 */
private fun LoadDto.toLink(
    pageId: String?,
    componentId: String,
    imageType: Images.Type?,
    hasOtherSources: Boolean
): ElementsLink = ElementsLink(
    pageId,
    componentId,
    population,
    url,
    personalised,
    enumOrNull<HttpRequestMethod>(method),
    params,
    null,
    imageType,
    hasOtherSources
)

/**
 * The first default is passed only when isOptional is not true, so a filter with isOptional absent
 * counts as required; the second argument is always the raw default. Labels come from the first
 * localisation only, so with two localisations the second is never shown.
 */
private fun FilterDto.toElementsFilter(): ElementsFilter = ElementsFilter(
    id,
    type,
    if (isOptional != true) defaultValue else null,
    defaultValue,
    values?.map { ElementsFilterValue(it.id, it.value, it.localisations?.firstOrNull()?.label) },
    localisations?.firstOrNull()?.label
)

/**
 * The ordinal falls back to the node's index in the list, and an unknown type means CELL. A
 * missing width, height, x or y becomes 0. An unknown select gives null, and unknown longSelect
 * actions are dropped from the list.
 */
private fun ElementsNodeListResponseDto.NodeDto.toCell(
    index: Int,
    connectionSettings: PlatformConnectionSettings
): ElementsCell = ElementsCell(
    type = enumOrNull<ElementsCell.Type>(type) ?: ElementsCell.Type.CELL,
    ordinal = ordinal ?: index,
    imageLocator = image?.toUrlImageLocator(connectionSettings),
    imageFormat = enumOrNull<ElementsCell.ImageFormat>(imageFormat),
    imageType = enumOrNull<Images.Type>(imageType),
    title = title,
    contentTitle = contentTitle,
    subTitle = subTitle,
    message = message,
    episodeTitle = episodeTitle,
    parentalRating = parentalRating,
    isAdult = isAdult == true,
    size = size?.let { ElementsSize(it.width ?: 0, it.height ?: 0) },
    position = position?.let { ElementsPosition(it.x ?: 0, it.y ?: 0) },
    linkPosition = enumOrNull<LinkPosition>(linkPosition),
    genreList = genres,
    up = interaction?.up?.toNodeTarget(),
    down = interaction?.down?.toNodeTarget(),
    left = interaction?.left?.toNodeTarget(),
    right = interaction?.right?.toNodeTarget(),
    select = select?.toSelectAction(),
    longSelect = longSelect?.mapNotNull { it.toSelectAction() },
    contentId = contentId,
    deliveries = deliveries?.map { it.toDelivery() },
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    seriesReference = seriesReference,
    deepLink = deepLink,
    hasPreview = hasPreview == true,
    banner = banner?.toBanner(connectionSettings)
)

/**
 * An unknown banner type stays null. autoRun and fullscreen default to false and autoRunTime to 0,
 * and the logo is resolved with the connection settings just like node images.
 */
private fun ElementsNodeListResponseDto.BannerDto.toBanner(connectionSettings: PlatformConnectionSettings): ElementsBanner =
    ElementsBanner(
        enumOrNull<BannerType>(bannerType),
        bannerVideo?.toBannerVideo(),
        bannerVideoLive?.toBannerVideo(),
        bannerDuration,
        autoRun == true,
        autoRunTime ?: 0,
        analyticsRef,
        externalRef,
        logo?.toUrlImageLocator(connectionSettings),
        fullscreen == true
    )

/**
 * An absent or unknown videoType means STANDALONE. A stream with no priority gets 0, which is set
 * after construction.
 */
private fun ElementsNodeListResponseDto.BannerVideoDto.toBannerVideo(): ElementsBannerVideo = ElementsBannerVideo(
    enumOrNull<ElementsBannerVideo.VideoType>(videoType) ?: ElementsBannerVideo.VideoType.STANDALONE,
    streams.orEmpty().map { stream ->
        StreamingPlayable(stream.url, stream.type, stream.provider).apply { priority = stream.priority ?: 0 }
    },
    bannerAutoPlay == true,
    bannerAutoPlayDelay ?: 0,
    autoPlayMaxReps ?: 0,
    channelServiceId,
    autoPlayDurationOverride
)

/**
 * A focus move needs both ordinals; if either is missing, the cell gets no target in that
 * direction.
 */
private fun FocusDto.toNodeTarget(): ElementsNodeTarget? {
    val component = componentOrdinal ?: return null
    val node = nodeOrdinal ?: return null
    return ElementsNodeTarget(component, node)
}

/**
 * An action of an unknown type gives null.
 */
private fun ElementsNodeListResponseDto.SelectActionDto.toSelectAction(): ElementsSelectAction? {
    val actionType = enumOrNull<ElementsSelectAction.Type>(type) ?: return null
    return ElementsSelectAction(
        actionType,
        enumOrNull<ElementsContext>(context),
        url,
        appReference,
        appFriendlyName,
        channelId,
        pageId,
        personalised,
        enumOrNull<HttpRequestMethod>(method),
        params,
        packageId,
        operatorPackageId
    )
}

/**
 * An absent or unknown context means VOD, and the delivery's app details carry its own delivery
 * id.
 */
private fun ElementsNodeListResponseDto.DeliveryDto.toDelivery(): ElementsDelivery = ElementsDelivery(
    context = enumOrNull<ElementsContext>(context) ?: ElementsContext.VOD,
    deliveryId = deliveryId,
    broadcastStart = broadcastStart?.let { Date(it) },
    broadcastEnd = broadcastEnd?.let { Date(it) },
    availabilityStart = availabilityStart?.let { Date(it) },
    availabilityEnd = availabilityEnd?.let { Date(it) },
    isLiveStream = isLiveStream == true,
    channelId = channelId,
    bookmarkId = bookmarkId,
    bookmarkProgress = bookmarkProgress,
    appDetails = appDetails?.toAppDetails(deliveryId)
)

/**
 * The ordinal falls back to the index. Each image path without a scheme is resolved against the
 * image base URL; e.g. "/img/a.png" becomes the base URL followed by "img/a.png".
 */
private fun ElementsNodeListResponseDto.SectionDto.toSection(
    index: Int,
    connectionSettings: PlatformConnectionSettings
): ElementsSection = ElementsSection(
    ordinal ?: index,
    null,
    image?.let { imageUrl(it, connectionSettings) },
    null,
    focusedImage?.let { imageUrl(it, connectionSettings) },
    null,
    selectedImage?.let { imageUrl(it, connectionSettings) },
    title,
    select?.toSelectAction(),
    null,
    hideSectionName == true,
    packageId,
    parentalRating,
    isAdult == true
)

/**
 * section falls back to ordinal and then to the index: an item at index 3 with neither gives (3,
 * 3), and one with only ordinal 5 gives (5, 5). Sub-items recurse and are numbered from 0 within
 * their own list.
 */
private fun ElementsNodeListResponseDto.MenuItemDto.toMenuItem(index: Int): ElementsMenuItem =
    ElementsMenuItem(
        ordinal ?: index,
        section ?: ordinal ?: index,
        subSections.orEmpty().mapIndexed { subIndex, item -> item.toMenuItem(subIndex) }
    )

private fun AppDetailsDto.toAppDetails(deliveryId: String?): AppDetails =
    AppDetails(appLink, deliveryId, appPackage, appData, null)

/**
 * A URL with a scheme ("https://", "drawable://") is kept; any other is taken as relative to the
 * image base URL.
 */
private fun imageUrl(url: String, connectionSettings: PlatformConnectionSettings): String =
    if (url.contains("://")) url else connectionSettings.imageBaseUrl.orEmpty() + url.removePrefix("/")

/**
 * Returns the first constant whose name equals the string when case is ignored, e.g. "poster"
 * gives POSTER. A null input or no match gives null rather than the exception enumValueOf would
 * throw.
 */
private inline fun <reified T : Enum<T>> enumOrNull(name: String?): T? =
    name?.let { value -> enumValues<T>().firstOrNull { it.name.equals(value, ignoreCase = true) } }
