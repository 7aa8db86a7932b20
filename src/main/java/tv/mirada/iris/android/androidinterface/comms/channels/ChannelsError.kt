package tv.mirada.iris.android.androidinterface.comms.channels

/**
 * Why a channels request failed.
 */
enum class ChannelsError {
    GENERIC_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR;

    companion object {

        /**
         * Null when the HTTP status is a success and the body's error code is missing or 0;
         * otherwise the error of the HTTP status, or GENERIC_ERROR.
         */
        @JvmStatic
        fun fromErrorDto(error: Short?, httpCode: Int): ChannelsError? = when (httpCode) {
            in 200..299 -> if (error == null || error.toInt() == 0) null else GENERIC_ERROR
            400 -> BAD_REQUEST
            401 -> UNAUTHORIZED
            403 -> FORBIDDEN
            404 -> NOT_FOUND
            500 -> INTERNAL_SERVER_ERROR
            else -> GENERIC_ERROR
        }

        /**
         * Any thrown error is a GENERIC_ERROR.
         */
        @JvmStatic
        fun fromThrowable(throwable: Throwable): ChannelsError = GENERIC_ERROR
    }
}
