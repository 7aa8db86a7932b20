package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a Map to a URLImageLocator object.
 *
 * @return A URLImageLocator object, or null if the format is unknown
 */
internal fun Map<String, Any>.toImageLocator(): URLImageLocator? {
    // A missing or non-string instanceType gives null, the same as an unknown one.
    val instanceType = this["instanceType"] as? String

    // Only the tag that toMap writes is recognised. Every other locator kind reads back as null.
    return when (instanceType) {
        "URLImageLocator" -> toURLImageLocator()
        else -> null
    }
}

/**
 * Converts a [URLImageLocator] to a Map.
 *
 * @return A Map representation
 */
internal fun URLImageLocator.toMap(): Map<String, Any?> {
    // Enum values are written by name. The reader uppercases sizesReplacement keys but reads sizes
    // exactly as written.
    return mapOf(
        "instanceType" to "URLImageLocator",
        "url" to url,
        "sizes" to sizes?.map { it?.name },
        "sizesReplacement" to (sizesReplacement as Map<Images.Size, Any?>?)?.entries?.associate { (key, value) -> key.name to value },
        "type" to type?.name
    )
}

/**
 * Converts a Map to a URLImageLocator.
 *
 * @return A URLImageLocator object
 */
internal fun Map<String, Any>.toURLImageLocator(): URLImageLocator {
    // Check if sizesReplacement exists
    val sizesReplacementMap = SerializerUtils.getMap("sizesReplacement", this)

    // If sizesReplacement is present, it wins and "sizes" is ignored. An unknown size name makes
    // valueOf throw instead of being skipped.
    if (sizesReplacementMap != null) {
        // Use sizesReplacement constructor
        return URLImageLocator(
            SerializerUtils.getString("url", this),
            SerializerUtils.getEnum(this, "type", Images.Type::class.java),
            sizesReplacementMap.entries.associate { (key, value) ->
                Images.Size.valueOf((key as String).uppercase()) to value
            }
        )
    } else {
        // Use sizes constructor
        return URLImageLocator(
            SerializerUtils.getString("url", this),
            SerializerUtils.getEnum(this, "type", Images.Type::class.java),
            SerializerUtils.getList("sizes", this)?.map { size ->
                Images.Size.valueOf(size as String)
            }?.toTypedArray()
        )
    }
}
