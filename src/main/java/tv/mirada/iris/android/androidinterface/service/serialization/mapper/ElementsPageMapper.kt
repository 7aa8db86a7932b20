/*
 * Turns the string-keyed maps of the offline cache back into Elements model objects, and writes
 * links, displays, other sources and app details back into such maps. parsePage hands each
 * component map to parseComponent, which branches on "instanceType" and reads nested link,
 * other-source and list-content maps through the smaller parsers. Each toMap function writes the
 * keys that its parse counterpart reads, so a value survives a round trip. All reads go through
 * SerializerUtils, so a missing or wrongly typed value becomes null; only the required strings
 * throw IllegalArgumentException. The functions keep no state, so they can be called in any order.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.comms.elements.LoadDto
import tv.mirada.iris.android.androidinterface.model.AdBannerComponent
import tv.mirada.iris.android.androidinterface.model.AppDetails
import tv.mirada.iris.android.androidinterface.model.ElementsComponent
import tv.mirada.iris.android.androidinterface.model.ElementsDisplay
import tv.mirada.iris.android.androidinterface.model.ElementsLink
import tv.mirada.iris.android.androidinterface.model.ElementsMatrixComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTemplateComponent
import tv.mirada.iris.android.androidinterface.model.HttpRequestMethod
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.LinkPosition
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Reads a page back from the map ElementsPageSerializer writes. Each component is rebuilt from
 * its "instanceType"; a component map without one (a type the writer does not know) is left out.
 * The page name is read when stored, and is the page id otherwise.
 */
fun parsePage(data: Map<String, Any?>): ElementsPage {
    // A page map without an id fails here with IllegalArgumentException, before any component is
    // read.
    val id = SerializerUtils.getRequiredString("id", data)
    // A missing or non-list "components" value gives an empty list. Every element must be a map
    // for the cast to succeed, and parseComponent's null results are dropped, so the page keeps
    // only the components it could rebuild.
    val components = SerializerUtils.getList("components", data).orEmpty().mapNotNull {
        parseComponent(it as Map<String, Any?>)
    }
    // The arguments are positional and must follow the ElementsPage constructor order. A missing
    // "conditionalFiltering" or "refreshPeriod" stays null rather than getting a default;
    // "refreshPeriod" also accepts a numeric string.
    return ElementsPage(
        id,
        SerializerUtils.getString("name", data) ?: id,
        SerializerUtils.getString("title", data),
        components,
        SerializerUtils.getDate("expires", data),
        SerializerUtils.getString("version", data),
        SerializerUtils.getString("analyticsRef", data),
        SerializerUtils.getBoolean("conditionalFiltering", data),
        SerializerUtils.getDateTime("refreshStart", data),
        SerializerUtils.getIntOrNull("refreshPeriod", data)
    )
}

/**
 * The keys mirror what ElementsPageSerializer writes for each component type. An AdBannerComponent
 * stores its image type under "type"; its ad type is the one with that image type.
 */
fun parseComponent(data: Map<String, Any?>): ElementsComponent? {
    // The id is read before the type is checked, so even a component of an unknown type must carry
    // an id or the whole page parse throws.
    val id = SerializerUtils.getRequiredString("id", data)
    val analyticsRef = SerializerUtils.getString("analyticsRef", data)
    // parseLink requires "componentId", so a stored loadInfo map without one throws rather than
    // yielding a null link.
    val loadInfo = SerializerUtils.getMap("loadInfo", data)?.let { parseLink(it) }
    // Unlike the getEnum reads below, an unknown linkPosition name gives null instead of throwing.
    val linkPosition = SerializerUtils.getEnumOrNull(data, "linkPosition", LinkPosition::class.java)
    // The type name must match exactly; a missing or unrecognised "instanceType" falls through to
    // the else branch and gives null.
    return when (SerializerUtils.getString("instanceType", data)) {
        "AdBannerComponent" -> {
            // getEnum gives null when "type" is missing and throws on an unknown name. The AdType
            // is then chosen as the first constant whose imageType equals that value. If no
            // constant matches, first throws NoSuchElementException.
            val imageType = SerializerUtils.getEnum(data, "type", Images.Type::class.java)
            AdBannerComponent(
                id,
                analyticsRef,
                AdBannerComponent.AdType.values().first { it.imageType == imageType },
                loadInfo
            )
        }
        "ElementsMatrixComponent" -> ElementsMatrixComponent(
            id,
            analyticsRef,
            SerializerUtils.getEnum(data, "imageType", Images.Type::class.java),
            linkPosition,
            loadInfo,
            SerializerUtils.getString("title", data),
            SerializerUtils.getInt("nodesCount", data),
            SerializerUtils.getInt("nodesPerPage", data),
            null,
            SerializerUtils.getString("query", data),
            parseOtherSources(data)
        )
        "ElementsMenuComponent" -> ElementsMenuComponent(
            id,
            SerializerUtils.getEnum(data, "type", ElementsMenuComponent.Type::class.java),
            analyticsRef,
            loadInfo
        )
        "ElementsStripComponent" -> ElementsStripComponent(
            id,
            analyticsRef,
            SerializerUtils.getEnum(data, "imageType", Images.Type::class.java),
            linkPosition,
            loadInfo,
            SerializerUtils.getString("title", data),
            SerializerUtils.getInt("nodesCount", data),
            SerializerUtils.getString("query", data),
            parseOtherSources(data),
            SerializerUtils.getString("displayCondition", data)
        )
        "ElementsMultistripComponent" -> ElementsMultistripComponent(
            id,
            analyticsRef,
            SerializerUtils.getMap("listContent", data)?.let { parseListContent(it) },
            SerializerUtils.getString("groupTitle", data),
            SerializerUtils.getEnum(data, "imageType", Images.Type::class.java),
            linkPosition,
            loadInfo,
            SerializerUtils.getString("query", data)
        )
        "ElementsTemplateComponent" -> ElementsTemplateComponent(
            id,
            SerializerUtils.getEnum(data, "imageType", Images.Type::class.java),
            loadInfo,
            SerializerUtils.getString("title", data),
            linkPosition,
            SerializerUtils.getString("displayCondition", data)
        )
        else -> null
    }
}

/**
 * The list content of a multistrip; "load" is a nested map of the LoadDto fields, and the raw
 * lists come back as they were stored.
 */
private fun parseListContent(data: Map<String, Any?>): ElementsMultistripComponent.ListContent =
    ElementsMultistripComponent.ListContent(
        SerializerUtils.getMap("display", data)?.let { parseDisplay(it) },
        SerializerUtils.getMap("analyticRef", data)?.let { parseDisplay(it) },
        SerializerUtils.getMap("load", data)?.let { load ->
            LoadDto(
                SerializerUtils.getString("url", load),
                SerializerUtils.getString("population", load),
                SerializerUtils.getBooleanOrNull("personalised", load),
                SerializerUtils.getString("method", load),
                SerializerUtils.getMap<String>("params", load),
                SerializerUtils.getString("slotId", load),
                SerializerUtils.getIntOrNull("nodesCount", load),
                SerializerUtils.getIntOrNull("parentalRating", load),
                SerializerUtils.getList("recommLocalisation", load)?.map { it.toString() }
            )
        },
        SerializerUtils.getString("adType", data),
        SerializerUtils.getIntOrNull("nodesCount", data),
        SerializerUtils.getIntOrNull("nodesPerPage", data),
        SerializerUtils.getList("components", data),
        SerializerUtils.getList("filters", data),
        SerializerUtils.getString("query", data),
        SerializerUtils.getList("other-sources", data)
    )

/**
 * Other sources are stored under "otherSources2". A missing list gives an empty list, so the
 * components built from it never receive null. Each element must be a map.
 */
private fun parseOtherSources(data: Map<String, Any?>): List<ElementsOtherSource> =
    SerializerUtils.getList("otherSources2", data).orEmpty().map { parseOtherSource(it as Map<String, Any?>) }

/**
 * parseListContent reads both its "display" and its "analyticRef" maps with this function, so both
 * share the language and title layout.
 */
fun parseDisplay(data: Map<String, Any?>): ElementsDisplay = ElementsDisplay(
    SerializerUtils.getString("language", data),
    SerializerUtils.getString("title", data)
)

/**
 * Both keys are always written, even when null; getString reads a null value back as null, so
 * parseDisplay restores the same object.
 */
fun displayToMap(display: ElementsDisplay): Map<String, Any?> = mapOf(
    "language" to display.language,
    "title" to display.title
)

/**
 * componentId is required; hasOtherSources reads false when missing.
 */
fun parseLink(data: Map<String, Any?>): ElementsLink = ElementsLink(
    SerializerUtils.getString("pageId", data),
    SerializerUtils.getRequiredString("componentId", data),
    SerializerUtils.getString("population", data),
    SerializerUtils.getString("url", data),
    SerializerUtils.getBooleanOrNull("personalised", data),
    SerializerUtils.getEnumOrNull(data, "requestMethod", HttpRequestMethod::class.java),
    SerializerUtils.getMap("params", data),
    SerializerUtils.getString("paginationId", data),
    SerializerUtils.getEnumOrNull(data, "imageType", Images.Type::class.java),
    SerializerUtils.getFlag("hasOtherSources", data)
)

/**
 * Enums are written by name, so parseLink's getEnumOrNull can turn them back into constants. A
 * name that no longer exists reads back as null instead of failing. hasOtherSources is written as
 * a Boolean and read with getFlag, so a missing value reads back as false.
 */
fun linkToMap(link: ElementsLink): Map<String, Any?> = mapOf(
    "pageId" to link.pageId,
    "componentId" to link.componentId,
    "population" to link.population,
    "url" to link.url,
    "personalised" to link.personalised,
    "requestMethod" to link.requestMethod?.name,
    "params" to link.params,
    "paginationId" to link.paginationId,
    "imageType" to link.imageType?.name,
    "hasOtherSources" to link.hasOtherSources
)

/**
 * Every field is optional. count and maxPosition accept either a number or a numeric string, and a
 * missing "appDetails" map gives null app details.
 */
fun parseOtherSource(data: Map<String, Any?>): ElementsOtherSource = ElementsOtherSource(
    SerializerUtils.getString("id", data),
    SerializerUtils.getString("componentId", data),
    SerializerUtils.getIntOrNull("count", data),
    SerializerUtils.getIntOrNull("maxPosition", data),
    SerializerUtils.getMap("appDetails", data)?.let { parseAppDetails(it) }
)

/**
 * appDetails is nested as its own map, or null when absent, matching the getMap read in
 * parseOtherSource.
 */
fun otherSourceToMap(source: ElementsOtherSource): Map<String, Any?> = mapOf(
    "id" to source.id,
    "componentId" to source.componentId,
    "count" to source.count,
    "maxPosition" to source.maxPosition,
    "appDetails" to source.appDetails?.let { appDetailsToMap(it) }
)

/**
 * The deep link data is not stored; it is looked up again when needed.
 */
fun parseAppDetails(data: Map<String, Any?>): AppDetails = AppDetails(
    SerializerUtils.getString("appLink", data),
    SerializerUtils.getString("deliveryId", data),
    SerializerUtils.getString("appPackage", data),
    SerializerUtils.getString("appData", data),
    null
)

/**
 * Only four fields are written. The deep link data is left out, which matches parseAppDetails
 * passing null for it.
 */
fun appDetailsToMap(details: AppDetails): Map<String, Any?> = mapOf(
    "appLink" to details.appLink,
    "deliveryId" to details.deliveryId,
    "appPackage" to details.appPackage,
    "appData" to details.appData
)
