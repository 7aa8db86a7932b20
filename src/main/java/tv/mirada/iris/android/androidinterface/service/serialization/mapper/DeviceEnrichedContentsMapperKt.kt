/*
 * Serializes DeviceEnrichedContents into a map that holds maxSize and a contents map. Each content
 * in that map is converted by its own toMap under its original key.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.devicecontent.enrichment.DeviceEnrichedContents

/**
 * Converts [DeviceEnrichedContents] to a Map.
 *
 * @return A Map representation
 */
internal fun DeviceEnrichedContents.toMap(): Map<String, Any?> {
    val contentsMap = entries.associate { (key, content) ->
        key to content.toMap()
    }

    return mapOf(
        "maxSize" to maxSize,
        "contents" to contentsMap
    )
}
