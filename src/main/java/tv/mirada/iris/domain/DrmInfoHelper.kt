package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.Playable

/**
 * Names the DRM system that a protection scheme needs on this device.
 */
interface DrmInfoHelper {
    /**
     * The DRM system id for the scheme, e.g. "com.widevine.alpha"; empty for an unprotected or
     * unknown scheme.
     */
    fun getDrmSystemId(drm: Playable.DRM?): String
}
