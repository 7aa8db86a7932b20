package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.internal.bind.util.ISO8601Utils

import java.text.ParsePosition
import java.util.Date
import java.util.Locale

import tv.mirada.iris.android.androidinterface.comms.purchases.toPlayable
import tv.mirada.iris.android.androidinterface.model.ImageCountBySize
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * Platform dates are ISO 8601; a missing or malformed date gives null.
 */
fun String?.parseIrisDate(): Date? = this?.let {
    try {
        ISO8601Utils.parse(it, ParsePosition(0))
    } catch (e: Exception) {
        null
    }
}

/**
 * Same as parseIrisDate.
 */
fun String?.toDate(): Date? = parseIrisDate()

/**
 * The images of an asset from its directory and per-type counts, under [baseUrl] and [imagePath].
 */
fun ImageDto.toImages(baseUrl: String, imagePath: String): Images = Images(
    baseUrl,
    imagePath,
    dir ?: "",
    poster?.toImageCountBySize(),
    snapshot?.toImageCountBySize(),
    background?.toImageCountBySize(),
    logo?.toImageCountBySize()
)

/**
 * One poster by URL, relative to the platform's image base URL. The size names of [ImageLinkDto.sizes]
 * ("s", "m", "l", "xl") give the sizes that exist. It has no image path, as stored images read back
 * by their locators only when they have none (ImagesMapperKt).
 */
fun ImageLinkDto.toImages(connectionSettings: PlatformConnectionSettings): Images = Images().also { images ->
    images.urlBase = connectionSettings.imageBaseUrl
    url?.let {
        images.urlImageLocators.add(
            URLImageLocator(
                connectionSettings.imageBaseUrl + it,
                Images.Type.POSTER,
                sizes?.keys?.map { size -> Images.Size.valueOf(size.uppercase(Locale.ROOT)) }?.toTypedArray()
            )
        )
    }
}

private fun Map<String, Int>.toImageCountBySize() = ImageCountBySize(
    this["s"] ?: 0,
    this["m"] ?: 0,
    this["l"] ?: 0,
    this["xl"] ?: 0
)

/**
 * The playables of the streams; streams that give no playable are left out.
 */
fun List<StreamDto>.toPlayables(): List<Playable> = mapNotNull { it.toPlayable() }
