package tv.mirada.iris.android.androidinterface.comms.content

/**
 * Why a content request failed: the HTTP status, or GENERIC_ERROR for any other status.
 */
enum class ContentError {
    GENERIC_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR
}
