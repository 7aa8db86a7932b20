package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * Creates a profile with a name, an avatar and the viewer's age (an adult when no age is given);
 * the result holds the household's profile list with the new profile.
 */
class CreateProfileUseCase(private val profileRepository: ProfileRepository) {

    suspend fun createProfile(name: String, avatar: Avatar, age: Int = ADULT_AGE): Result<ProfileError, ProfileList> = withContext(Dispatchers.IO) {
        val created = profileRepository.createProfile(name, avatar.id, age)
        if (!created.isSuccess()) {
            return@withContext Result(created.httpCode, created.errorCode, created.error, null, created.throwable)
        }
        profileRepository.fetchProfileList()
    }

    private companion object {
        const val ADULT_AGE = 18
    }
}
