/*
 * Obtains a session from the server, either with a password grant or with a device-code grant. It
 * then fetches the user profile with the returned session token and wraps it, with the session and
 * refresh token, in a LoginResponse. Every network path first calls refreshRetrofitService, which
 * rebuilds the shared retrofitService field whenever the platform's secure base URL differs from
 * the factory's. Raw Retrofit responses become UserResult through toUserResult, and resolveFailure
 * pulls out any failure before data is read. Token refresh falls back to a password login when the
 * refresh call throws.
 */
package tv.mirada.iris.android.androidinterface.comms.session

import com.google.gson.Gson

import java.io.IOException

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.LoginRequester
import tv.mirada.iris.android.androidinterface.comms.LoginResponse
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.UserResponse
import tv.mirada.iris.android.androidinterface.comms.user.AuthResponseDto
import tv.mirada.iris.android.androidinterface.comms.user.SessionRetrofitService
import tv.mirada.iris.android.androidinterface.comms.user.SessionRetrofitServiceStub
import tv.mirada.iris.android.androidinterface.comms.user.UserError
import tv.mirada.iris.android.androidinterface.comms.user.UserResult
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

class LoginWithOAuth2 (
    private val factory: RetrofitServiceFactory
) : LoginRequester, RetrofitService {
    /**
     * Null until the first refreshRetrofitService or setBaseUrl call; replaced whenever the base
     * URL changes.
     */
    private var retrofitService: SessionRetrofitService? = null

    /**
     * Second step of every login: exchanges the session token for the user profile through the
     * global user service, and throws if that service is not set.
     */
    private val userFetcher: (String) -> Result<*, *> = { token ->
        AndroidIrisInterface.userService!!.dataSource.fetchUser(token)
    }

    /**
     * Both providers read global state on each call, so a platform change is seen by the next
     * request.
     */
    private val deviceIdProvider: () -> String = { AndroidIrisInterface.hardwareId!! }
    private val baseUrlProvider: () -> String = { AndroidIrisInterface.irisPlatform!!.connectionSettings.baseSecureUrl }

    /**
     * Always empty; passed as the params argument of every service call.
     */
    private val params = emptyMap<String, String>()

    private fun loginWithPassword(username: String, password: String): Result<*, LoginResponse> {
        refreshRetrofitService()
        // Exceptions from execute, including a thrown !! when the factory gave no service, are
        // caught here and become a failure result.
        val result: UserResult<AuthResponseDto> = runCatching {
            val response = retrofitService!!.loginWithPasswordCall(
                params = params,
                grantType = "password",
                password = password,
                userProfileScope = "UserProfile",
                username = username
            ).execute()
            response.toUserResult()
        }.getOrElse { UserResult(it) }

        // A null return means the result holds data, which the !! below relies on.
        val failure = result.resolveFailure<LoginResponse>()
        if (failure != null) return failure

        val response = result.data!!
        val userResult = userFetcher(response.session)
        val user = userResult.data as UserResponse?
        return if (userResult.isSuccess && user != null) {
            LoginResponse(user)
                .also {
                    it.session = response.session
                    it.refresh_token = response.refresh_token
                }.let { UserResult(it.responseCode, it) }
        } else {
            // Copies the HTTP code, error code, error and throwable of the profile fetch, so the
            // caller learns why the profile step failed rather than the token step.
            Result(
                userResult.httpCode,
                userResult.errorCode.toShort(),
                userResult.error,
                null,
                userResult.throwable
            )
        }
    }

    private fun refreshRetrofitService() {
        val baseUrl = baseUrlProvider()
        // For example, if the platform URL moves to another host the service is rebuilt; with the
        // same URL the existing service is reused.
        if (retrofitService == null || factory.baseUrl != baseUrl) {
            factory.baseUrl = baseUrl
            retrofitService = factory.createService() as SessionRetrofitService?
        }
    }

    override fun login(username: String, password: String?): Result<*, LoginResponse> {
        // A non-null password selects the password grant; otherwise username carries the device
        // code.
        if (password != null) {
            return loginWithPassword(
                username = username,
                password = password
            )
        }
        refreshRetrofitService()
        val deviceId = deviceIdProvider.invoke()
        val userResult: Result<UserError, AuthResponseDto> = runCatching {
            val response = retrofitService!!.loginWithCodesCall(
                params = params,
                deviceUid = deviceId,
                code = username,
                grantType = "device_code",
                userProfileScope = "UserProfile"
            ).execute()
            response.toUserResult()
        }.getOrElse {
            // IOException maps to NETWORK_ERROR and any other exception to GENERIC_ERROR; the
            // throwable itself is not kept.
            Result(
                if (it is IOException) UserError.NETWORK_ERROR else UserError.GENERIC_ERROR,
                null
            )
        }

        val response = userResult.data
        return if (userResult.isSuccess && response != null) {
            val fetchedUserResult = userFetcher(response.session)
            val user = fetchedUserResult.data as UserResponse?
            if (fetchedUserResult.isSuccess && user != null) {
                val userLogin = LoginResponse(user)
                userLogin.session = response.session
                userLogin.refresh_token = response.refresh_token
                UserResult(userLogin.statusCode, userLogin)
            } else {
                Result(
                    fetchedUserResult.httpCode,
                    fetchedUserResult.errorCode.toShort(),
                    fetchedUserResult.error,
                    null,
                    fetchedUserResult.throwable
                )
            }
        } else {
            // Only the error is carried over here, so the HTTP code of the token call is not
            // returned.
            Result(
                userResult.error,
                null,
            )
        }
    }

    override fun logout(session: String): Result<*, LoginResponse> {
        return Result(null, null)
    }

    override fun refreshToken(user: User): Result<*, LoginResponse> {
        return try {
            refreshRetrofitService()
            val userResult = retrofitService!!.refreshTokenCall(
                params = params,
                grantType = "refresh_token",
                refreshToken = user.refreshToken!!,
                userProfileScope = "UserProfile"
            )
                .execute()
                .toUserResult()
            // On success, the response reuses the profile already held by user instead of fetching
            // it again, and only the session and refresh token are renewed.
            userResult.resolveFailure<LoginResponse>()
                ?: run {
                    val response = userResult.data!!
                    LoginResponse(user.toUserResponse())
                        .also {
                            it.session = response.session
                            it.refresh_token = response.refresh_token
                        }.let { UserResult(it.statusCode, it) }
                }
        } catch (t: Throwable) {
            // When the token refresh fails, retry with the stored password
            return runCatching {
                // runCatching also turns a missing stored password (the !!) into null, in which
                // case the original refresh throwable is returned.
                loginWithPassword(
                    username = user.username,
                    password = AndroidIrisInterface.secureStorage.retrieve("pass")!!
                )
            }.getOrNull()
                ?: UserResult(t)
        }
    }

    override val isSessionRequired: Boolean
        get() = true

    /**
     * Unlike refreshRetrofitService this always recreates the service, and a null from the factory
     * is replaced by the stub, so the field is non-null afterwards.
     */
    override fun setBaseUrl(baseUrl: String) {
        factory.baseUrl = baseUrl
        retrofitService = factory.createService() as SessionRetrofitService?
            ?: SessionRetrofitServiceStub()
    }

    private companion object {
        @JvmStatic
        fun Response<out Any?>.toUserResult(): UserResult<AuthResponseDto> {
            val dto = body() as AuthResponseDto?
            return when {
                !isSuccessful -> {
                    val error = runCatching {
                        val json = errorBody()?.string() ?: ""
                        Gson().fromJson(json, GenericResponseDto::class.java).error
                    }.getOrDefault((-1).toShort())
                    UserResult(error, code())
                }

                dto == null -> {
                    UserResult(code(), UserError.GENERIC_ERROR)
                }

                dto.error.toInt() != 0 -> {
                    UserResult(dto.error, code())
                }

                else -> {
                    UserResult(code(), dto)
                }
            }
        }

        /** Returns the failure carried by this result, or null when it holds data. */
        @JvmStatic
        fun <T> UserResult<*>.resolveFailure(): UserResult<T>? =
            when {
                // Precedence: a thrown exception wins, then a typed UserError, then a non-zero
                // error code, then missing data.
                throwable != null -> UserResult(throwable)
                userError != null -> UserResult(httpCode, userError as UserError)
                errorCode.toShort().toInt() != 0 -> UserResult(errorCode.toShort(), httpCode)
                data == null -> UserResult(httpCode, UserError.GENERIC_ERROR)
                else -> null
            }
    }
}
