package tv.mirada.iris.domain.profile

import tv.mirada.iris.android.androidinterface.service.ProfileRepository

/**
 * Deletes a profile of the household through the profile repository; the profile list use case
 * reads the list that remains.
 */
class DeleteProfileUseCase(
    private val profileRepository: ProfileRepository,
    private val profileListUseCase: GetProfileListUseCase
)
