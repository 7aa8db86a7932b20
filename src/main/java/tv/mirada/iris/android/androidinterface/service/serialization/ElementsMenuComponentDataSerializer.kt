/*
 * Saves ElementsComponentData as a nested map. writeTo spells out every top-level field and each
 * section by hand, and hands size, select actions and menu items to the mapper functions. readFrom
 * passes the map it reads to parseComponentData. The keys written here have to line up with what
 * parseComponentData reads, so adding a field means changing both places.
 */
package tv.mirada.iris.android.androidinterface.service.serialization

import java.io.DataInputStream
import java.io.DataOutputStream
import tv.mirada.iris.android.androidinterface.model.ElementsComponentData
import tv.mirada.iris.android.androidinterface.service.ByteArraySerializer
import tv.mirada.iris.android.androidinterface.service.DataStorageService
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.menuItemToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.parseComponentData
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.selectActionToMap
import tv.mirada.iris.android.androidinterface.service.serialization.mapper.sizeToMap
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

class ElementsMenuComponentDataSerializer(dataStorageService: DataStorageService)
    : ByteArraySerializer<ElementsComponentData>(dataStorageService) {

    override fun readFrom(stream: DataInputStream): ElementsComponentData? {
        // runCatching catches any throwable raised while reading the stream or parsing it,
        // including a malformed or truncated stream, and turns it into null. A bad cached entry
        // therefore reads as absent instead of failing the caller.
        return runCatching {
            parseComponentData(SerializerUtils.readMap(stream))
        }.getOrNull()
    }

    override fun writeTo(data: ElementsComponentData, stream: DataOutputStream) {
        // The cells key is always written as null, whatever data holds. Optional values such as
        // size, and each section's select and remoteKey, are written as null entries when missing
        // rather than left out of the map.
        mapOf(
            "id" to data.id,
            "page" to data.page,
            "version" to data.version,
            "title" to data.title,
            "cells" to null,
            "size" to data.size?.let { sizeToMap(it) },
            "sections" to data.sections.map {
                // Each section becomes a flat map: remoteKey is stored by its name and select is
                // converted through selectActionToMap. Sections keep their list order and also
                // carry their own ordinal value.
                mapOf(
                    "ordinal" to it.ordinal,
                    "imagePath" to it.imagePath,
                    "imageUrl" to it.imageUrl,
                    "focusedImagePath" to it.focusedImagePath,
                    "focusedImageUrl" to it.focusedImageUrl,
                    "selectedImagePath" to it.selectedImagePath,
                    "selectedImageUrl" to it.selectedImageUrl,
                    "title" to it.title,
                    "select" to it.select?.let { select -> selectActionToMap(select) },
                    "remoteKey" to it.remoteKey?.name,
                    "hideSectionName" to it.hideSectionName,
                    "packageId" to it.packageId,
                    "parentalRating" to it.parentalRating,
                    "isAdult" to it.isAdult
                )
            },
            "items" to data.items.map { menuItemToMap(it) },
            "nodesCount" to data.nodesCount,
            "nodesPerPage" to data.nodesPerPage,
            "expires" to data.expires,
            "refreshStart" to data.refreshStart,
            "refreshPeriod" to data.refreshPeriod
        ).let { map ->
            SerializerUtils.writeMap(map, stream, true)
        }
    }
}
