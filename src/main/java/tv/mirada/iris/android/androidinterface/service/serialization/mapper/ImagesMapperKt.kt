package tv.mirada.iris.android.androidinterface.service.serialization.mapper

import tv.mirada.iris.android.androidinterface.model.ImageCountBySize
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.util.SerializerUtils

/**
 * Converts a Map to an [Images] object.
 *
 * @return An Images object
 */
internal fun Map<String, Any>.toImages(): Images {
    val urlBase = SerializerUtils.getString("urlBase", this)
    val imagePath = SerializerUtils.getString("imagePath", this)
    val dir = SerializerUtils.getString("dir", this)

    val urlImageLocators = SerializerUtils.getList("urlImageLocators", this)?.map { locatorMap ->
        (locatorMap as Map<String, Any>?)?.toImageLocator()
    }

    val imageCountBySizeList = SerializerUtils.getList("imageCountBySizeMap", this)

    var background: ImageCountBySize? = null
    var logo: ImageCountBySize? = null
    var snapshot: ImageCountBySize? = null
    var poster: ImageCountBySize? = null

    // A later entry with the same type overwrites an earlier one.
    imageCountBySizeList?.forEach { mapData ->
        // Null entries carry no type and are skipped
        val data = mapData as Map<String, Any>? ?: return@forEach
        // Types other than these four are ignored.
        when (SerializerUtils.getEnum(data, "type", Images.Type::class.java)) {
            // POSTER counts go into the poster slot.
            Images.Type.POSTER -> poster = data.toImageCountBySize()
            Images.Type.BACKGROUND -> background = data.toImageCountBySize()
            Images.Type.SNAPSHOT -> snapshot = data.toImageCountBySize()
            Images.Type.LOGO -> logo = data.toImageCountBySize()
            else -> {}
        }
    }

    // Without an imagePath, only urlBase, dir and the locators are kept, and the size counts are
    // dropped. With one, the locators are dropped instead.
    if (imagePath.isNullOrEmpty()) {
        return Images().apply {
            this.urlBase = urlBase
            this.imagePath = imagePath
            this.dir = dir
            this.urlImageLocators = urlImageLocators
        }
    } else {
        // The counts are passed as poster, snapshot, background, logo, which
        // differs from the order they are parsed in.
        return Images(urlBase, imagePath, dir, poster, snapshot, background, logo)
    }
}

/**
 * Converts an [Images] object to a Map.
 *
 * @return A Map representation
 */
internal fun Images.toMap(): Map<String, Any?> {
    // Null locators stay null. Locators of other types become empty maps, which toImageLocator
    // reads back as null.
    val urlImageLocatorsList = urlImageLocators?.map { locator ->
        when (locator) {
            null -> null
            is URLImageLocator -> locator.toMap()
            else -> mapOf<String, Any?>()
        }
    }

    // Each pair becomes a list entry carrying its own "type" field, the shape the reader expects.
    val imageCountBySizeList = imageCountBySizeMap.map { (type, sizeCounts) ->
        mapOf(
            "type" to type.name,
            "s" to sizeCounts.small,
            "m" to sizeCounts.medium,
            "l" to sizeCounts.large,
            "xl" to sizeCounts.extraLarge
        )
    }

    return mapOf(
        "urlBase" to urlBase,
        "imagePath" to imagePath,
        "dir" to dir,
        "urlImageLocators" to urlImageLocatorsList,
        "imageCountBySizeMap" to imageCountBySizeList
    )
}
