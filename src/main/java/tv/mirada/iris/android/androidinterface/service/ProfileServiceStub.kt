/*
 * Provides a no-op profile repository that reports itself started but never holds or returns
 * profile data. Every suspend operation returns a Result carrying ProfileError.GENERIC_ERROR and a
 * null value, and every synchronous getter returns null, so callers always take their error or
 * empty path. The exposed state flow starts with both fields null and nothing in the class changes
 * it, so observers never see a profile appear.
 */
package tv.mirada.iris.android.androidinterface.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList

class ProfileServiceStub : Service("ProfileService", 0), ProfileRepository {
    /**
     * Backing flow for state; its initial State has both values null and no method here emits a
     * new one, so collectors only ever receive that first value.
     */
    private val mutableState = MutableStateFlow(ProfileRepository.State(null, null))
    val state: StateFlow<ProfileRepository.State> = mutableState.asStateFlow()

    /**
     * Sets started and posts a ServiceNotification with code 100 from this service, so listeners
     * get a start notification even though no profile work is done.
     */
    override fun notifyStarted() {
        started = true
        postNotification(ServiceNotification(this, 100))
    }

    override suspend fun createProfile(
        name: String,
        avatar: String,
        type: Int
    ): Result<ProfileError, Profile> = Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun deleteProfile(profileId: String): Result<ProfileError, Boolean> =
        Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun fetchActiveProfile(): Result<ProfileError, Profile> = Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun fetchProfileList(): Result<ProfileError, ProfileList> =
        Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun loadProfileList(): Result<ProfileError, ProfileList> =
        Result(ProfileError.GENERIC_ERROR, null)

    override fun getProfileList(): ProfileList? = null

    override fun getProfileById(profileId: String): Profile? = null

    override fun getActiveProfile(): Profile? = null

    /**
     * Nothing to clear, since profiles are never stored.
     */
    override fun clearProfiles() {}

    override suspend fun refreshProfiles(): Result<ProfileError, ProfileList> =
        Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun renameProfile(profileId: String, newName: String): Result<ProfileError, Boolean> =
        Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun updateProfile(
        profileId: String,
        newName: String?,
        isActive: Boolean?
    ): Result<ProfileError, Profile?> = Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun selectProfile(profileId: String): Result<ProfileError, Profile?> =
        Result(ProfileError.GENERIC_ERROR, null)

    override suspend fun saveProfile(profile: Profile): Result<ProfileError, Profile?> =
        Result(ProfileError.GENERIC_ERROR, null)
}
