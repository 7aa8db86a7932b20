package tv.mirada.iris.android.androidinterface.comms.profile

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList

/**
 * Profiles API. A profile travels as the JSON form of the Profile model.
 */
interface ProfileRetrofitService {

    /**
     * Stores the profile and answers with it as stored.
     */
    @PUT("profiles/{profileId}")
    suspend fun updateProfile(
        @HeaderMap headers: Map<String, String>,
        @Path("profileId") profileId: String,
        @Body profile: Profile
    ): Response<Profile>

    /**
     * The household's profiles, the most it may have and the selected one.
     */
    @GET("profiles")
    suspend fun getProfiles(@HeaderMap headers: Map<String, String>): Response<ProfileList>

    /**
     * Creates a profile from its name, avatar id and type, and answers with it as stored.
     */
    @POST("profiles")
    suspend fun createProfile(
        @HeaderMap headers: Map<String, String>,
        @Body profile: Map<String, String>
    ): Response<Profile>

    @DELETE("profiles/{profileId}")
    suspend fun deleteProfile(
        @HeaderMap headers: Map<String, String>,
        @Path("profileId") profileId: String
    ): Response<GenericResponseDto>

    /**
     * Whether new users of this language and region skip creating profiles; null values are left
     * out.
     */
    @GET("profiles/creation")
    fun getProfileCreation(
        @HeaderMap headers: Map<String, String>,
        @Query("language") language: String?,
        @Query("region") region: String?
    ): Call<ProfileCreationDto>
}
