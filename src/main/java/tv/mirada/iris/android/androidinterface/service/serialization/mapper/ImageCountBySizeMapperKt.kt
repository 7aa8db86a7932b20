/*
 * Builds an ImageCountBySize from a map's s, m, l and xl integer keys, passed to the constructor
 * in that order. A null from getInt becomes 0, so a missing size counts as zero.
 */
package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.ImageCountBySize
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a Map to an [ImageCountBySize].
 *
 * @return An ImageCountBySize object
 */
internal fun Map<String, Any>.toImageCountBySize(): ImageCountBySize {
    return ImageCountBySize(
        SerializerUtils.getInt("s", this) ?: 0,
        SerializerUtils.getInt("m", this) ?: 0,
        SerializerUtils.getInt("l", this) ?: 0,
        SerializerUtils.getInt("xl", this) ?: 0
    )
}
