package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/**
 * The logged-in user's data as the app holds it on the device, without asking the backend.
 */
class UserRepository(private val profileRepository: () -> ProfileRepository?) {

    /**
     * The active profile that the profile service holds. It throws while none is known yet (before
     * the profiles are loaded, or where the platform has no profiles).
     */
    fun getProfileLocal(): Profile =
        checkNotNull(profileRepository()?.getActiveProfile()) { "No active profile is known yet" }
}
