/*
 * Fetches subscription upgrade packages through Retrofit and turns responses into Result values
 * holding either model objects or a SubscriptionsError. The session callbacks keep the shared
 * headers map and identityToken current, and listUpgrades sends both with its request. setBaseUrl
 * must run before listUpgrades because it assigns the lateinit retrofitService. The parse methods
 * share one pattern: an HTTP failure goes to parseError, a successful response with no body to
 * genericError, a body error code through SubscriptionsError.fromCode, and exceptions to
 * fromThrowable.
 */
package tv.mirada.iris.android.androidinterface.comms.subscriptions

import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.commons.toImages
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseActiveDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseListUpgradePackagesDto
import tv.mirada.iris.android.androidinterface.comms.subscriptions.response.ResponseUpgradeDto
import tv.mirada.iris.android.androidinterface.model.PackageLevelType
import tv.mirada.iris.android.androidinterface.model.SubscriptionType
import tv.mirada.iris.android.androidinterface.model.SubscriptionUpgrade
import tv.mirada.iris.android.androidinterface.model.SubscriptionsActive
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackage
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorPackageType
import tv.mirada.iris.android.androidinterface.model.subscriptions.OperatorService
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory
import tv.mirada.iris.android.androidinterface.service.SubscriptionsRepository

class SubscriptionsApiClient(
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val retrofitServiceFactory: RetrofitServiceFactory
) :
    SubscriptionsRepository.SubscriptionsDataSource {

    /**
     * Written by the session callbacks and read by listUpgrades; ConcurrentHashMap tolerates those
     * writes racing a request but rejects null values, hence orEmpty on the token.
     */
    val headers = ConcurrentHashMap<String, String>()
    val languageProvider: Iso3CodeLanguageProvider = languageProvider
    /**
     * listUpgrades treats an empty token as missing and returns MISSING_MANDATORY_PARAMETER
     * without any network call.
     */
    var identityToken: String = ""

    /**
     * Clearing both the header and the token makes later listUpgrades calls return
     * MISSING_MANDATORY_PARAMETER instead of sending the old Authorization value.
     */
    override fun onUserSessionRemoved() {
        headers.remove("Authorization")
        identityToken = ""
    }

    /**
     * The factory gets the URL before createService so the new service is built against it; a null
     * from createService puts the stub in its place.
     */
    override fun setBaseUrl(baseUrl: String) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as SubscriptionsRetrofitService? ?: SubscriptionsRetrofitServiceStub()
    }

    /**
     * Assigned only by setBaseUrl; reading it earlier throws UninitializedPropertyAccessException,
     * which listUpgrades catches and reports as GENERIC_ERROR.
     */
    lateinit var retrofitService: SubscriptionsRetrofitService

    override fun listUpgrades(
        serviceId: String?,
        serviceIds: List<String?>?,
        type: SubscriptionType?
    ): Result<SubscriptionsError, List<OperatorPackageType>> {
        // Catching Throwable turns network failures, the unassigned service and parse failures
        // such as an unknown enum name into a GENERIC_ERROR Result with the cause attached.
        return try {
            if (identityToken.isEmpty()) {
                Result(
                    error = SubscriptionsError(SubscriptionsError.Type.MISSING_MANDATORY_PARAMETER),
                    data = null
                )
            } else {
                val call =
                    retrofitService.requestListUpgrades(
                        headers,
                        serviceId,
                        identityToken,
                        languageProvider.upperCase,
                        serviceIds as List<String>?,
                        type
                    )
                // execute runs the request synchronously, blocking the calling thread until a
                // response or an exception arrives.
                val response = call.execute()
                parseUpgradePackages(response)
            }
        } catch (throwable: Throwable) {
            fromThrowable(throwable)
        }
    }

    /**
     * A null user token becomes empty, so listUpgrades keeps returning
     * MISSING_MANDATORY_PARAMETER.
     */
    override fun onUserLoggedIn(user: User) {
        headers["Authorization"] = user.token.orEmpty()
        identityToken = user.token.orEmpty()
    }

    override fun onProfileChanged(profile: Profile?) {
        if (profile != null) {
            headers["IRIS-PROFILE-ID"] = profile.id
        } else {
            headers.remove("IRIS-PROFILE-ID")
        }
    }

    /**
     * A nonzero body error code yields an error carrying the server message; otherwise the three
     * id lists are copied into SubscriptionsActive, which takes them in svod, package, broadcast
     * order, not the order they are read.
     */
    fun parseActive(response: Response<ResponseActiveDto>): Result<SubscriptionsError, SubscriptionsActive> {
        return if (response.isSuccessful) {
            val responseBody = response.body() ?: return genericError(response)

            val error: SubscriptionsError.Type? =
                SubscriptionsError.fromCode(code = responseBody.error)
            if (error != null) {
                Result(
                    error = SubscriptionsError(error, errorMessage = responseBody.message),
                    data = null
                )
            } else {
                val broadcastServiceIds = responseBody.bsi.toList()
                val operatorPackageIds = responseBody.bid.toList()
                val svodServiceIds = responseBody.vid.toList()
                Result(
                    data = SubscriptionsActive(svodServiceIds, operatorPackageIds, broadcastServiceIds),
                    error = null
                )
            }
        } else {
            parseError(code = response.code(), body = response.errorBody())
        }
    }

    /**
     * Combines the success flag with the body error code. Examples: success true with error 0
     * returns success and no error; success false with error 0 gives ERROR_UPGRADING; a nonzero
     * code such as 3 overrides the flag and gives INSUFFICIENT_CREDIT with isSuccessful false.
     */
    fun parseUpgrade(response: Response<ResponseUpgradeDto>): Result<SubscriptionsError, SubscriptionUpgrade> {
        return if (response.isSuccessful) {
            val responseBody = response.body() ?: return genericError(response)

            val subscriptionsError = SubscriptionsError.fromCode(responseBody.error)
            // A missing success flag counts as success unless an error code is present
            val isSuccessful = responseBody.success?.let { subscriptionsError == null && it.toBoolean() } ?: (subscriptionsError == null)
            val hasExceptionWithoutKnownError = !isSuccessful && subscriptionsError == null
            // The unknown-failure case is checked first, so the else branch runs only when
            // isSuccessful is false and fromCode gave a Type; the success branch returns from
            // parseUpgrade directly, so a success never carries an error.
            val errorType = when {
                hasExceptionWithoutKnownError -> SubscriptionsError.Type.ERROR_UPGRADING
                isSuccessful -> return Result(
                    data = SubscriptionUpgrade(
                        isSuccessful = true,
                        message = responseBody.messages
                    ), error = null
                )

                else -> subscriptionsError
            }
            // Failure results carry data as well as the error, so callers can still read the
            // server messages.
            Result(
                data = SubscriptionUpgrade(
                    isSuccessful = isSuccessful,
                    message = responseBody.messages
                ),
                error = SubscriptionsError(
                    errorType,
                    errorMessage = responseBody.message
                )
            )
        } else {
            parseError(code = response.code(), body = response.errorBody())
        }
    }

    /**
     * Both codes are -1 because no HTTP response exists; the throwable is kept in the Result.
     */
    fun <T> fromThrowable(cause: Throwable): Result<SubscriptionsError, T> {
        return Result(
            data = null,
            error = SubscriptionsError(SubscriptionsError.Type.GENERIC_ERROR),
            httpCode = -1, errorCode = -1, throwable = cause
        )
    }

    /**
     * Used when a successful response has no body: the HTTP status is kept, and the body error
     * code is -1 since nothing was parsed.
     */
    fun <T> genericError(
        response: Response<*>
    ): Result<SubscriptionsError, T> {
        return Result(
            data = null, error = SubscriptionsError(
                SubscriptionsError.Type.GENERIC_ERROR
            ),
            httpCode = response.code(), errorCode = -1
        )
    }

    /**
     * Builds a three-level tree: each pkt entry becomes an OperatorPackageType, each of its pks
     * entries an OperatorPackage, each ops entry an OperatorService. A body error reports message,
     * falling back to messages. A name valueOf does not know throws IllegalArgumentException and
     * ends the whole parse.
     */
    fun parseUpgradePackages(response: Response<ResponseListUpgradePackagesDto>): Result<SubscriptionsError, List<OperatorPackageType>> {
        return if (response.isSuccessful) {
            val responseBody = response.body() ?: return genericError(response)

            val error: SubscriptionsError.Type? =
                SubscriptionsError.fromCode(responseBody.error)
            val message = responseBody.message ?: responseBody.messages
            if (error != null) {
                Result(data = null, error = SubscriptionsError(error, message))
            } else {
                val types = responseBody.pkt.map { opTypeResp ->
                    val packages = opTypeResp.pks.map { opPackageResp ->
                        val type = opTypeResp.typ
                        // A null ops list yields an empty array rather than null.
                        val services =
                            opPackageResp.ops?.map { opServiceResp ->
                                OperatorService().apply {
                                    // vsi is used, as a string, only when bsi is null; both null
                                    // leave name null.
                                    val serviceIdToReturn =
                                        opServiceResp.bsi ?: opServiceResp.vsi?.toString()
                                    name = serviceIdToReturn
                                    subscriptionType =
                                        SubscriptionType.valueOf(opServiceResp.typ)
                                    images = retrofitServiceFactory.platform.connectionSettings.let { opServiceResp.img.toImages(it.baseUrl, it.imagePath) }
                                }
                            }?.toTypedArray() ?: emptyArray()
                        OperatorPackage().apply {
                            name = opPackageResp.opi
                            price = opPackageResp.pri.toDouble()
                            // Uppercasing with Locale.ROOT turns a value like basic into BASIC
                            // whatever the device locale; the subscription type below is not
                            // uppercased, so it must match exactly.
                            level =
                                PackageLevelType.valueOf(opPackageResp.typ.uppercase(Locale.ROOT))
                            subscriptionType = SubscriptionType.valueOf(type)
                            this.services = services
                            available = opPackageResp.iru
                            description = opPackageResp.tit
                            code = opPackageResp.ldes
                            // associate keeps the last value when two entries share the same nam.
                            attributes =
                                opPackageResp.opd.associate { it.nam to it.`val` }
                            images = retrofitServiceFactory.platform.connectionSettings.let { opPackageResp.img.toImages(it.baseUrl, it.imagePath) }
                        }
                    }
                    OperatorPackageType().apply {
                        name = opTypeResp.typ
                        this.packages = packages.toTypedArray()
                    }
                }
                Result(null, types)
            }
        } else {
            parseError(code = response.code(), body = response.errorBody())
        }
    }

    fun <T> parseError(code: Int, body: ResponseBody?): Result<SubscriptionsError, T> {
        // Statuses without a case, for example 502, map to GENERIC_ERROR; 200 gives no Type.
        val type = when (code) {
            200 -> null
            400 -> SubscriptionsError.Type.BAD_REQUEST
            401 -> SubscriptionsError.Type.UNAUTHORIZED
            403 -> SubscriptionsError.Type.FORBIDDEN
            404 -> SubscriptionsError.Type.NOT_FOUND
            500 -> SubscriptionsError.Type.INTERNAL_SERVER_ERROR
            503 -> SubscriptionsError.Type.SERVER_THROTTLING
            else -> SubscriptionsError.Type.GENERIC_ERROR
        }

        // An unreadable error body leaves the sub code at -1
        val bodyErrorCode: Short = body?.let {
            try {
                // string reads and closes the whole body, so it can be read only once; an empty
                // body makes Gson return null, the field access throws, and the catch yields -1.
                Gson().fromJson(body.string().orEmpty(), GenericResponseDto::class.java)
                    .error
            } catch (throwable: Throwable) {
                null
            }
        } ?: -1

        // A parsed sub code overrides the HTTP status mapping. Example: 401 with body error 0
        // keeps UNAUTHORIZED, while 401 with error 4 gives SUPPLIED_TOKEN_NOT_FOUND.
        val errorType: SubscriptionsError.Type? = if (bodyErrorCode.toInt() != -1) {
            SubscriptionsError.fromCode(bodyErrorCode.toInt()) ?: type
        } else {
            type
        }
        return Result(
            data = null,
            error = SubscriptionsError(errorType),
            httpCode = code,
            errorCode = bodyErrorCode
        )
    }
}
