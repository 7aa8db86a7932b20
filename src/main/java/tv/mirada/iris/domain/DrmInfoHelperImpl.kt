/*
 * Maps the WV and PR values of Playable.DRM to their system id strings; every other value, and
 * null, gives an empty string.
 */
package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Playable

class DrmInfoHelperImpl : DrmInfoHelper {

    override fun getDrmSystemId(drm: Playable.DRM?): String = when (drm) {
        Playable.DRM.WV -> WIDEVINE_SYSTEM_ID
        Playable.DRM.PR -> PLAYREADY_SYSTEM_ID
        else -> ""
    }

    private companion object {
        const val WIDEVINE_SYSTEM_ID = "com.widevine.alpha"
        const val PLAYREADY_SYSTEM_ID = "com.microsoft.playready"
    }
}
