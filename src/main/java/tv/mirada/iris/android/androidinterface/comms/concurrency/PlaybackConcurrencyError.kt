/*
 * Classifies a failed concurrency reply, by HTTP status and server error code, into a closed set
 * of error types that callers can match with when.
 */
package tv.mirada.iris.android.androidinterface.comms.concurrency

import java.net.HttpURLConnection
import tv.mirada.iris.android.androidinterface.comms.GeoblockingError

sealed class PlaybackConcurrencyError {
    object BadRequest : PlaybackConcurrencyError()
    object Unauthorized : PlaybackConcurrencyError()
    /**
     * Forbidden, GeoIpError and ConcurrencyError are open. A check for Forbidden therefore also
     * matches ConcurrencyError and ConcurrencyErrorContentDownload, and a check for GeoIpError
     * matches both geo subclasses.
     */
    open class Forbidden : PlaybackConcurrencyError()
    /**
     * The base default is NONE; GeoIpFailed and GeoIpProxyFailed override it with their own value.
     */
    open class GeoIpError(open val geoblockingError: GeoblockingError = GeoblockingError.NONE) : PlaybackConcurrencyError()
    class GeoIpFailed : GeoIpError() {
        override val geoblockingError = GeoblockingError.GEOIP_FAILED
    }

    class GeoIpProxyFailed : GeoIpError() {
        override val geoblockingError = GeoblockingError.GEOIP_PROXY_FAILED
    }

    open class ConcurrencyError : Forbidden()
    class ConcurrencyErrorContentDownload(val message: String) : ConcurrencyError()

    object NotFound : PlaybackConcurrencyError()
    object InternalServerError : PlaybackConcurrencyError()
    object GenericError : PlaybackConcurrencyError()

    companion object {
        /**
         * Only a 403 looks at errorCode. For example, a 403 with code 101 and a limit of type
         * TVOD_DELIVERY_DOWNLOAD gives ConcurrencyErrorContentDownload with the message text, code
         * 101 without such a limit gives ConcurrencyError, and an unlisted status such as 409
         * gives GenericError.
         */
        fun fromResponse(
            status: Int,
            errorCode: Int,
            limit: LimitsDto?
        ): PlaybackConcurrencyError {
            return when (status) {
                HttpURLConnection.HTTP_BAD_REQUEST -> BadRequest
                HttpURLConnection.HTTP_UNAUTHORIZED -> Unauthorized
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    when (errorCode) {
                        // The class-based cases are new instances on each call, so compare them by
                        // type, not by identity.
                        104 -> Forbidden()
                        105 -> Forbidden()
                        106 -> GeoIpFailed()
                        107 -> GeoIpFailed()
                        108 -> GeoIpFailed()
                        109 -> GeoIpProxyFailed()
                        101 -> {
                            if (limit != null) {
                                if ("TVOD_DELIVERY_DOWNLOAD" == limit.limitType) {
                                    ConcurrencyErrorContentDownload(limit.localizedMsg.text)
                                } else ConcurrencyError()
                            } else ConcurrencyError()
                        }
                        else -> Forbidden()
                    }
                }
                HttpURLConnection.HTTP_NOT_FOUND -> NotFound
                HttpURLConnection.HTTP_INTERNAL_ERROR -> InternalServerError
                else -> GenericError
            }
        }
    }
}
