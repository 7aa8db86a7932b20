package tv.mirada.iris.android.androidinterface.comms.profile

import com.google.gson.Gson

import retrofit2.Response

import tv.mirada.iris.android.androidinterface.comms.GenericResponseDto
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProvider
import tv.mirada.iris.android.androidinterface.service.Iso3CodeLanguageProviderImpl
import tv.mirada.iris.android.androidinterface.service.RetrofitService
import tv.mirada.iris.android.androidinterface.service.RetrofitServiceFactory

import unnamed.ValueProvider

/**
 * Profile data source of ProfileService. Each request carries the session token of the user
 * logged in at that moment. Failures come back as ProfileError Results, never as exceptions.
 */
class ProfileApiClient(
    private val retrofitServiceFactory: RetrofitServiceFactory,
    languageProvider: Iso3CodeLanguageProviderImpl,
    private val valueProvider: ValueProvider
) : RetrofitService {

    private val languageProvider: Iso3CodeLanguageProvider = languageProvider

    @Volatile
    private var retrofitService: ProfileRetrofitService? = null

    override fun setBaseUrl(baseUrl: String?) {
        retrofitServiceFactory.baseUrl = baseUrl
        retrofitService = retrofitServiceFactory.createService() as ProfileRetrofitService?
    }

    /**
     * Stores the changed profile; the data is the profile as the platform stored it.
     */
    suspend fun pushProfile(profile: Profile): Result<ProfileError, Profile> = try {
        val response = retrofitService!!.updateProfile(headers(), profile.id, profile)
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Result(response.code(), 0, null, body, null)
        } else {
            response.toErrorResult<Profile>()
        }
    } catch (t: Throwable) {
        Result(-1, -1, ProfileError.GENERIC_ERROR, null, t)
    }

    /**
     * The household's profiles.
     */
    suspend fun fetchProfiles(): Result<ProfileError, ProfileList> = try {
        val response = retrofitService!!.getProfiles(headers())
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Result(response.code(), 0, null, body, null)
        } else {
            response.toErrorResult<ProfileList>()
        }
    } catch (t: Throwable) {
        Result(-1, -1, ProfileError.GENERIC_ERROR, null, t)
    }

    /**
     * Creates a profile; the data is the profile as the platform stored it.
     */
    suspend fun createProfile(name: String, avatar: String, type: Int): Result<ProfileError, Profile> = try {
        val body = mapOf("name" to name, "avatar" to avatar, "type" to type.toString())
        val response = retrofitService!!.createProfile(headers(), body)
        val profile = response.body()
        if (response.isSuccessful && profile != null) {
            Result(response.code(), 0, null, profile, null)
        } else {
            response.toErrorResult<Profile>()
        }
    } catch (t: Throwable) {
        Result(-1, -1, ProfileError.GENERIC_ERROR, null, t)
    }

    /**
     * Deletes a profile; the data is true once the platform removed it.
     */
    suspend fun deleteProfile(profileId: String): Result<ProfileError, Boolean> = try {
        val response = retrofitService!!.deleteProfile(headers(), profileId)
        if (response.isSuccessful) {
            Result(response.code(), 0, null, true, null)
        } else {
            response.toErrorResult<Boolean>()
        }
    } catch (t: Throwable) {
        Result(-1, -1, ProfileError.GENERIC_ERROR, null, t)
    }

    /**
     * Whether new users of this language and region skip creating profiles; false when the
     * platform cannot tell.
     */
    fun shouldSkipProfileCreation(language: String?, region: String?): Boolean = try {
        retrofitService!!.getProfileCreation(headers(), language, region).execute().body()?.skip ?: false
    } catch (t: Throwable) {
        false
    }

    private fun headers(): Map<String, String> {
        val headers = HashMap<String, String>()
        AndroidIrisInterface.userService?.currentUser?.authToken?.let { headers["Authorization"] = it }
        return headers
    }

    /**
     * 404 is NOT_FOUND, 409 and 412 CONFLICT. Otherwise the body error code decides: 1
     * EMPTY_NAME, 2 INVALID_NAME, 3 UNIQUE_NAME, anything else GENERIC_ERROR.
     */
    private fun <T> Response<*>.toErrorResult(): Result<ProfileError, T> {
        val errorCode: Short = try {
            Gson().fromJson(errorBody()?.string().orEmpty(), GenericResponseDto::class.java)?.error ?: (-1).toShort()
        } catch (t: Throwable) {
            (-1).toShort()
        }
        val error = when (code()) {
            404 -> ProfileError.NOT_FOUND
            409, 412 -> ProfileError.CONFLICT
            else -> when (errorCode.toInt()) {
                1 -> ProfileError.EMPTY_NAME
                2 -> ProfileError.INVALID_NAME
                3 -> ProfileError.UNIQUE_NAME
                else -> ProfileError.GENERIC_ERROR
            }
        }
        return Result(code(), errorCode, error, null, null)
    }
}
