package tv.mirada.iris.domain.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.ProfileList
import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * The household's profiles: fetched from the platform, or as the profile repository last kept
 * them.
 */
class GetProfileListUseCase(private val profileRepository: ProfileRepository) {

    /** Fetches the profile list from the platform. */
    suspend fun getProfileList(): Result<ProfileError, ProfileList> = withContext(Dispatchers.IO) { profileRepository.fetchProfileList() }

    /** The list the repository holds, without a request; null before one was loaded. */
    fun getCachedProfileList(): ProfileList? = profileRepository.getProfileList()
}
