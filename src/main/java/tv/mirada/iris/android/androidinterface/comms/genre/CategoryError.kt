package tv.mirada.iris.android.androidinterface.comms.genre

/**
 * Why a categories request failed: the HTTP status, or GENERIC_ERROR for any other failure.
 */
enum class CategoryError {
    GENERIC_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR
}
