/*
 * Asks a compatibility endpoint whether this app and platform version may run, and turns the HTTP
 * reply into a CompatibilityResult. init or setBaseUrl must run first, because both fill
 * retrofitService from the shared RetrofitServiceFactory and checkCompatibility dereferences it
 * with !!. checkCompatibility makes a blocking call and hands the response to parseResponse; an
 * IOException gives a default CompatibilityResult instead. parseResponse reads the body on
 * success, or the JSON error body on failure, and maps the HTTP status and server error code to a
 * CompatibilityError.
 */
package tv.mirada.iris.android.androidinterface.comms.compatibility

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import org.apache.commons.lang3.StringUtils
import retrofit2.Response
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.service.CompatibilityRepository
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

class CompatibilityApiClient(
    private val deviceType: CompatibilityRepository.CompatibilityDeviceType,
    private val serviceFactory: RetrofitServiceFactory
) : CompatibilityRepository.CompatibilityDataSource {

    private var retrofitService: CompatibilityRetrofitService? = null

    override fun checkCompatibility(appVersion: String, platformVersion: String): CompatibilityResult =
        try {
            // Only IOException is caught, so a NullPointerException from a service that was never
            // initialised reaches the caller.
            val response = retrofitService!!.getCompatibility(mapOf(), deviceType.code, appVersion, platformVersion)
                .execute()
            parseResponse(response) as CompatibilityResult
        } catch (_: IOException) {
            CompatibilityResult()
        }

    fun parseResponse(response: Response<*>): Result<*, *> =
        if (response.isSuccessful) {
            with(response.body() as CompatibilityResponseDto?) {
                // A null body gives error -1 and counts as enabled; for example a 200 with body
                // {err:0, enabled:false} gives error 0 and not enabled.
                CompatibilityResult(response.code(), this?.error ?: (-1).toShort(), this == null || this.enabled)
            }
        } else {
            val body = response.errorBody()
            var code = (-1).toShort()
            try {
                code = Gson().fromJson(body!!.string() ?: StringUtils.EMPTY, CompatibilityResponseDto::class.java).error
            } catch (e: Throwable) {
                // an unreadable error body keeps the default error code
            }

            CompatibilityResult(
                response.code(),
                code,
                when (response.code()) {
                    HttpURLConnection.HTTP_BAD_REQUEST -> CompatibilityError.BAD_REQUEST
                    HttpURLConnection.HTTP_UNAUTHORIZED -> CompatibilityError.UNAUTHORIZED
                    // Only a 403 looks at the server error code: 106 to 108 give GEOIP_FAILED, 109
                    // gives GEOIP_PROXY_FAILED, and anything else, including -1 from an unreadable
                    // body, gives FORBIDDEN.
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        when (code.toInt()) {
                            104 -> CompatibilityError.FORBIDDEN
                            105 -> CompatibilityError.FORBIDDEN
                            106 -> CompatibilityError.GEOIP_FAILED
                            107 -> CompatibilityError.GEOIP_FAILED
                            108 -> CompatibilityError.GEOIP_FAILED
                            109 -> CompatibilityError.GEOIP_PROXY_FAILED
                            else -> CompatibilityError.FORBIDDEN
                        }
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> CompatibilityError.NOT_FOUND
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> CompatibilityError.INTERNAL_SERVER_ERROR
                    else -> CompatibilityError.GENERIC_ERROR
                }
            )
        }

    override fun init() {
        retrofitService = serviceFactory.createService() as CompatibilityRetrofitService?
    }

    override fun setBaseUrl(baseUrl: String) {
        // The new baseUrl stays on the shared factory, so a later init also uses it.
        serviceFactory.apply { this.baseUrl = baseUrl }.createService()
            .also { retrofitService = it as CompatibilityRetrofitService? }
    }
}
