package tv.mirada.iris.android.androidinterface.comms.device

import java.net.HttpURLConnection

/**
 * Why a device request or a remote command failed.
 */
enum class DeviceError {
    GENERIC_ERROR,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    INTERNAL_SERVER_ERROR;

    companion object {
        /**
         * The HTTP status decides; a successful status with a platform error code, and any other
         * status, give [GENERIC_ERROR].
         */
        fun fromResponse(httpCode: Int, errorCode: Short): DeviceError = when (httpCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> BAD_REQUEST
            HttpURLConnection.HTTP_UNAUTHORIZED -> UNAUTHORIZED
            HttpURLConnection.HTTP_FORBIDDEN -> FORBIDDEN
            HttpURLConnection.HTTP_NOT_FOUND -> NOT_FOUND
            HttpURLConnection.HTTP_INTERNAL_ERROR -> INTERNAL_SERVER_ERROR
            else -> GENERIC_ERROR
        }
    }
}
