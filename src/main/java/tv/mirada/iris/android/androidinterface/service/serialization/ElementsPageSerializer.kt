/*
 * Converts an ElementsPage to and from its stored byte form through a generic key/value map.
 * writeTo turns the page and each of its components into nested maps, tags every known component
 * with an "instanceType" string, and hands the whole tree to SerializerUtils.writeMap. readFrom
 * goes the other way: it reads a map with SerializerUtils.readMap and leaves the rebuild of the
 * model to parsePage. The string keys written here are the stored layout, so renaming or dropping
 * a key changes what a later readFrom receives in its map.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.AdBannerComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMatrixComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMenuComponent
import tv.mirada.iris.android.androidinterface.model.ElementsMultistripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsOtherSource
import tv.mirada.iris.android.androidinterface.model.ElementsPage
import tv.mirada.iris.android.androidinterface.model.ElementsStripComponent
import tv.mirada.iris.android.androidinterface.model.ElementsTemplateComponent
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.displayToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.linkToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.otherSourceToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parsePage
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Passes the storage service straight to ByteArraySerializer and keeps no state of its own, so the
 * two overrides depend only on their arguments.
 */
class ElementsPageSerializer(
        dataStorageService: DataStorageService
) : ByteArraySerializer<ElementsPage>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): ElementsPage? {
        // If readMap or parsePage throws, for example on a truncated stream, the exception is
        // caught here and the caller gets a null page. The config and notification serializers in
        // this package have no such guard.
        return runCatching {
            val map = SerializerUtils.readMap(stream)
            parsePage(map)
        }.getOrNull()
    }

    override fun writeTo(data: ElementsPage, stream: DataOutputStream) {
        val page = data

        // Each component becomes exactly one map, so the "components" list keeps the page's order
        // and size: a page with three components writes a list of three maps.
        val componentsMap = page.components.map {
            // Branches are tested from top to bottom and the first matching type wins. Enum fields
            // go in as their name strings, and nullable fields such as linkPosition and loadInfo
            // go in as null when absent. AdBannerComponent stores its image type under "type",
            // while the matrix, strip, multistrip and template branches use "imageType". The
            // matrix branch casts every other source to ElementsOtherSource, so any other kind
            // throws ClassCastException, and it always writes "filters" as null. A component of
            // any unlisted type falls to else and is written as an empty map with no
            // "instanceType".
            when (it) {
                is AdBannerComponent -> mapOf(
                                "instanceType" to "AdBannerComponent",
                                "id" to it.id,
                                "analyticsRef" to it.analyticsRef,
                                "type" to it.imageType.name,
                                "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) }
                )
                is ElementsMatrixComponent -> mapOf(
                                "instanceType" to "ElementsMatrixComponent",
                                "id" to it.id,
                                "analyticsRef" to it.analyticsRef,
                                "imageType" to it.imageType.name,
                                "linkPosition" to it.linkPosition?.name,
                                "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) },
                                "title" to it.title,
                                "nodesCount" to it.nodesCount,
                                "nodesPerPage" to it.nodesPerPage,
                                "query" to it.query,
                                "otherSources2" to it.otherSources.map { source -> otherSourceToMap(source as ElementsOtherSource) },
                                "filters" to null
                )
                is ElementsMenuComponent -> mapOf(
                                "instanceType" to "ElementsMenuComponent",
                                "id" to it.id,
                                "type" to it.type.name,
                                "analyticsRef" to it.analyticsRef,
                                "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) }
                )
                is ElementsStripComponent -> mapOf(
                                "instanceType" to "ElementsStripComponent",
                                "id" to it.id,
                                "analyticsRef" to it.analyticsRef,
                                "imageType" to it.imageType.name,
                                "linkPosition" to it.linkPosition?.name,
                                "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) },
                                "title" to it.title,
                                "nodesCount" to it.nodesCount,
                                "query" to it.query,
                                "otherSources2" to it.otherSources.map { source -> otherSourceToMap(source) },
                                "displayCondition" to it.displayCondition
                )
                is ElementsMultistripComponent -> {
                    // The multistrip's content sits one level deeper, under "listContent". That
                    // nested map writes "analyticRef" (with no s) through displayToMap and puts
                    // its other sources under "other-sources". Its load block is copied field by
                    // field into a plain map. The content's components, filters and otherSources
                    // are put in as they are held, with no conversion here. A null content,
                    // display, analyticRef or load becomes null, not an empty map.
                    mapOf(
                                    "instanceType" to "ElementsMultistripComponent",
                                    "id" to it.id,
                                    "analyticsRef" to it.analyticsRef,
                                    "listContent" to it.content?.let { content ->
                                        mapOf(
                                                        "display" to content.display?.let { display -> displayToMap(display) },
                                                        "analyticRef" to content.analyticRef?.let { analyticRef -> displayToMap(analyticRef) },
                                                        "load" to content.load?.let { load ->
                                                            mapOf(
                                                                            "url" to load.url,
                                                                            "population" to load.population,
                                                                            "personalised" to load.personalised,
                                                                            "method" to load.method,
                                                                            "params" to load.params,
                                                                            "slotId" to load.slotId,
                                                                            "nodesCount" to load.nodesCount,
                                                                            "parentalRating" to load.parentalRating,
                                                                            "recommLocalisation" to load.recommLocalisation
                                                            )
                                                        },
                                                        "adType" to content.adType,
                                                        "nodesCount" to content.nodesCount,
                                                        "nodesPerPage" to content.nodesPerPage,
                                                        "components" to content.components,
                                                        "filters" to content.filters,
                                                        "query" to content.query,
                                                        "other-sources" to content.otherSources
                                        )
                                    },
                                    "groupTitle" to it.groupTitle,
                                    "imageType" to it.imageType.name,
                                    "linkPosition" to it.linkPosition?.name,
                                    "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) },
                                    "query" to it.query
                    )
                }
                is ElementsTemplateComponent -> mapOf(
                                "instanceType" to "ElementsTemplateComponent",
                                "id" to it.id,
                                "imageType" to it.imageType.name,
                                "loadInfo" to it.loadInfo?.let { info -> linkToMap(info) },
                                "title" to it.title,
                                "linkPosition" to it.linkPosition?.name,
                                "displayCondition" to it.displayCondition
                )
                else -> mapOf<String, Any>()
            }
        }

        // The page-level fields sit beside the component list in one top-level map. A mapOf with
        // several pairs keeps insertion order, so the keys reach writeMap in the order listed.
        val map = mapOf(
                "id" to page.id,
                "version" to page.version,
                "analyticsRef" to page.analyticsRef,
                "conditionalFiltering" to page.conditionalFiltering,
                "title" to page.title,
                "components" to componentsMap,
                "expires" to page.expires,
                "refreshStart" to page.refreshStart,
                "refreshPeriod" to page.refreshPeriod
        )

        SerializerUtils.writeMap(map, stream, true)
    }
}
