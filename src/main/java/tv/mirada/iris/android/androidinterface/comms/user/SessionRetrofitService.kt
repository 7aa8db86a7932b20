package tv.mirada.iris.android.androidinterface.comms.user

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * OAuth2 session API. Every grant posts to the same token endpoint and answers with an
 * AuthResponseDto holding the session and refresh tokens. Kotlin, because LoginWithOAuth2 calls it
 * with named arguments.
 */
interface SessionRetrofitService {

    @FormUrlEncoded
    @POST("session/token")
    fun loginWithPasswordCall(
        @QueryMap params: Map<String, String>,
        @Field("grant_type") grantType: String,
        @Field("password") password: String,
        @Field("scope") userProfileScope: String,
        @Field("username") username: String
    ): Call<AuthResponseDto>

    /**
     * Device code grant: code is the code the user entered, deviceUid identifies this device.
     */
    @FormUrlEncoded
    @POST("session/token")
    fun loginWithCodesCall(
        @QueryMap params: Map<String, String>,
        @Field("device_uid") deviceUid: String,
        @Field("code") code: String,
        @Field("grant_type") grantType: String,
        @Field("scope") userProfileScope: String
    ): Call<AuthResponseDto>

    @FormUrlEncoded
    @POST("session/token")
    fun refreshTokenCall(
        @QueryMap params: Map<String, String>,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String,
        @Field("scope") userProfileScope: String
    ): Call<AuthResponseDto>
}
