package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * Stores a changed profile on the platform; CONFLICT when it was changed elsewhere since it was
 * read.
 */
class UpdateProfileUseCase(private val profileRepository: ProfileRepository) {

    suspend fun updateProfile(profile: Profile): Result<ProfileError, Profile?> = withContext(Dispatchers.IO) { profileRepository.saveProfile(profile) }
}
