package tv.mirada.iris.android.androidinterface.model.profiles

import tv.mirada.iris.android.androidinterface.model.URLImageLocator

/**
 * A profile picture. [selected] marks the avatar currently picked in an avatar list, and
 * [imageLocator] is the same locator as [url].
 */
data class Avatar(
    val id: String,
    val url: URLImageLocator,
    var selected: Boolean
) {
    val imageLocator: URLImageLocator
        get() = url
}
