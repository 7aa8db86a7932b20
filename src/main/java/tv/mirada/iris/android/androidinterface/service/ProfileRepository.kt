/*
 * Declares the profile operations a repository offers: suspending calls that return a Result typed
 * with ProfileError, plus plain getters for the profile list, the active profile and a profile by
 * id, and a clearProfiles call.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList

interface ProfileRepository {
    /**
     * Both fields default to null, so State() means no profile list and no active profile.
     */
    data class State(
        val profileList: ProfileList? = null,
        val activeProfile: Profile? = null
    )
    suspend fun fetchProfileList(): Result<ProfileError, ProfileList>
    suspend fun fetchActiveProfile(): Result<ProfileError, Profile>
    suspend fun saveProfile(profile: Profile): Result<ProfileError, Profile?>
    suspend fun selectProfile(profileId: String): Result<ProfileError, Profile?>
    suspend fun deleteProfile(profileId: String): Result<ProfileError, Boolean>
    suspend fun renameProfile(profileId: String, newName: String): Result<ProfileError, Boolean>
    suspend fun loadProfileList(): Result<ProfileError, ProfileList>
    suspend fun createProfile(name: String, avatar: String, type: Int,): Result<ProfileError, Profile>
    suspend fun refreshProfiles(): Result<ProfileError, ProfileList>
    suspend fun updateProfile(
        profileId: String,
        newName: String?,
        isActive: Boolean?
    ): Result<ProfileError, Profile?>

    /**
     * These members are not suspend functions, so they can be called outside a coroutine; a
     * missing profile comes back as null rather than through a Result.
     */
    fun getProfileById(profileId: String): Profile?
    fun getProfileList(): ProfileList?
    fun getActiveProfile(): Profile?
    fun clearProfiles()
}
