/*
 * Converts backend stream and image DTOs into model objects. toPlayable picks a playable type from
 * the URL prefix and right key, then copies position, update time and album id onto the result.
 * toUrlImageLocator joins the platform image base URL with the image path and records which known
 * sizes the DTO offers. Both functions keep no state.
 */
package tv.mirada.iris.android.androidinterface.comms.purchases

import tv.mirada.iris.android.androidinterface.comms.commons.ImageLinkDto
import tv.mirada.iris.android.androidinterface.comms.commons.StreamDto
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.MultiRightsPlayable
import tv.mirada.iris.android.androidinterface.model.MultirightsStreamCombination
import tv.mirada.iris.android.androidinterface.model.PlatformConnectionSettings
import tv.mirada.iris.android.androidinterface.model.Playable
import tv.mirada.iris.android.androidinterface.model.Playable.DRM
import tv.mirada.iris.android.androidinterface.model.Playable.Packaging
import tv.mirada.iris.android.androidinterface.model.StreamingPlayable
import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * Returns null when xurl is absent, and also for an http URL whose right key names protection,
 * because that branch leaves playable unset. Example: an http xurl ending in .mpd with right key
 * CLEAR yields a DASH playable; the same key with any other ending falls to HLS.
 */
fun StreamDto.toPlayable(): Playable? {
    val lstPos = lstPos ?: 0
    val lastUpdate = lastUpdate ?: 0
    val albumId = albumId
    val url = xurl
    val rightKey = rightKey
    val albumExtId = albumExtId

    var playable: Playable? = null
    if (url != null) {
        if (url.startsWith("assets")) {
            playable = StreamingPlayable(
                url,
                DRM.CLEAR.name,
                albumExtId,
                Packaging.ASSET,
                DRM.CLEAR,
                null
            )
        } else if (url.startsWith("http")) {
            // Only clear (unprotected) streams are playable directly over http
            if (rightKey == null || rightKey.isEmpty() || (DRM.CLEAR.name == rightKey)) {
                playable = if (url.endsWith(".mpd")) {
                    StreamingPlayable(
                        url,
                        rightKey,
                        albumExtId,
                        Packaging.DASH,
                        DRM.CLEAR,
                        null
                    )
                } else {
                    StreamingPlayable(
                        url,
                        rightKey,
                        albumExtId,
                        Packaging.HLS,
                        DRM.CLEAR,
                        null
                    )
                }
            }
        } else if ((rightKey != "PREMIUM" && rightKey != "MULTIRIGHTS")) {
            playable = Playable(url, rightKey, albumExtId)
        } else {
            // Premium and multi-rights content carries a list of packaging/DRM combinations
            val lstPackagingDrm = this.lstPackagingDrm ?: emptyList()
            val combinations = lstPackagingDrm.map {
                val packaging = it.packaging ?: ""
                // Each DRM string is converted on its own; a null drms list gives an empty
                // combination rather than dropping the entry.
                val drms = it.drms?.map { drm -> DRM.getFromValue(drm) } ?: emptyList()
                MultirightsStreamCombination(Packaging.getFromValue(packaging), ArrayList(drms),)
            }

            playable = MultiRightsPlayable(
                url,
            rightKey,
            albumExtId,
            ArrayList(combinations),
            )
        }

        // Safe calls are needed because the protected http branch can leave playable null; a
        // missing position or update time arrives here as 0.
        playable?.lstPos = lstPos
        playable?.lastUpdate = lastUpdate
        playable?.albumId = albumId
    }
    return playable
}

fun ImageLinkDto.toUrlImageLocator(connectionSettings: PlatformConnectionSettings): URLImageLocator {
    var relativeUrl = url
    if (relativeUrl?.startsWith("/") == true) relativeUrl = relativeUrl.substring(1)

    // Only these four keys are recognised, tried largest first; any other key in sizes is dropped,
    // and each kept key maps to the Size constant with the same uppercase name.
    val orderedSizes = listOf("xl", "l","m","s")

    val sizeToDtoNames = sizes.orEmpty()
    val sizeMap = HashMap<Images.Size, String>()
    orderedSizes.forEach { sizeName ->
        if (sizeToDtoNames.containsKey(sizeName)) {
            sizeMap[Images.Size.valueOf(sizeName.uppercase())] = sizeName
        }
    }

    // For example, a path of /posters/a.jpg loses its leading slash to become posters/a.jpg, which
    // is then appended to imageBaseUrl.
    val url = connectionSettings.imageBaseUrl + relativeUrl
    return URLImageLocator(url, null, sizeMap)
}
