package tv.mirada.iris.presenters.profiles

import tv.mirada.iris.domain.profile.GetProfileListUseCase

/**
 * Whether the household went through the onboarding: it has profiles of its own beyond the
 * default one.
 */
class OnBoardingChecker(private val profileListUseCase: GetProfileListUseCase) {

    suspend fun isOnBoardingCompleted(): Boolean {
        val profiles = (profileListUseCase.getCachedProfileList() ?: profileListUseCase.getProfileList().data)
            ?.profiles ?: return false
        return profiles.any { !it.isDefault }
    }
}
