package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * The profile that the household uses now, and its change.
 */
class ActiveProfileUseCase(private val profileRepository: ProfileRepository) {

    /** The active profile; null when none is. */
    val activeProfile: Profile?
        get() = profileRepository.getActiveProfile()

    /** Makes the profile with [id] the active one; NOT_FOUND when the list has no such profile. */
    suspend fun activateProfile(id: String): Result<ProfileError, Profile?> = withContext(Dispatchers.IO) { profileRepository.selectProfile(id) }

    /**
     * Called when the profile selection starts over. The repository keeps the active profile
     * until another one is activated (ProfileRepository has no call that clears it alone).
     */
    fun dropActiveProfile() {
    }
}
