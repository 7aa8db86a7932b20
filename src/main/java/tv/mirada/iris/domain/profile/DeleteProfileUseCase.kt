package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * Deletes a profile of the household through the profile repository; the profile list use case
 * reads the list that remains.
 */
class DeleteProfileUseCase(
    private val profileRepository: ProfileRepository,
    private val profileListUseCase: GetProfileListUseCase
) {

    /** Deletes the profile with [profileId]; on success the profile list is read again. */
    suspend fun deleteProfile(profileId: String): Result<ProfileError, Boolean> = withContext(Dispatchers.IO) {
        val result = profileRepository.deleteProfile(profileId)
        if (result.isSuccess()) {
            profileListUseCase.getProfileList()
        }
        result
    }
}
