package tv.mirada.iris.android.androidinterface.comms.commons

import com.google.gson.internal.bind.util.ISO8601Utils

import java.text.ParsePosition
import java.util.Date

import tv.mirada.iris.android.androidinterface.comms.purchases.toPlayable
import tv.mirada.iris.android.androidinterface.model.ImageCountBySize
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.Playable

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
 * The images of an asset under the platform's image base URL and image path.
 */
fun ImageDto.toImages(connectionSettings: PlatformConnectionSettings): Images =
    toImages(connectionSettings.imageBaseUrl, connectionSettings.imagePath)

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
