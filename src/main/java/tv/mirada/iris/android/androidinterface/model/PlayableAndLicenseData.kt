package tv.mirada.iris.android.androidinterface.model

/**
 * Playables together with their optional tracking info.
 */
data class PlayableAndLicenseData(val playables: List<MultiRightsPlayableVideo>, val trackingInfo: TrackingInfo?)
