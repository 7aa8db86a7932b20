package tv.mirada.iris.android.androidinterface.comms.streamlocators

/**
 * Why a stream locator request failed. The HTTP statuses map to BAD_REQUEST (400), UNAUTHORIZED
 * (401, or body error 4), FORBIDDEN (403), NOT_FOUND (404), INTERNAL_SERVER_ERROR (500) and
 * SERVICE_UNAVAILABLE (503); any other non-zero body error is SDP_ERROR.
 */
enum class StreamLocatorError {
    GENERIC_ERROR,
    SDP_ERROR,
    UNAUTHORIZED,
    BAD_REQUEST,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR,
    SERVICE_UNAVAILABLE
}
