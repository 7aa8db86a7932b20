package tv.mirada.iris.android.androidinterface.comms

/**
 * Why the platform refused playback for the user's location.
 */
enum class GeoblockingError {
    NONE,
    GEOIP_FAILED,
    GEOIP_PROXY_FAILED
}
