package tv.mirada.iris.android.androidinterface.comms.compatibility

/**
 * Why a compatibility check failed, from the HTTP status of its answer (and, for 403, the
 * platform's error code).
 */
enum class CompatibilityError {
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    GEOIP_FAILED,
    GEOIP_PROXY_FAILED,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR,
    GENERIC_ERROR
}
