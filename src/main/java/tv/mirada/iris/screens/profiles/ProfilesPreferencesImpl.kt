package tv.mirada.iris.screens.profiles

import tv.mirada.iris.android.utilities.PreferencesManager
import tv.mirada.iris.uiframework.core.AppConfig

/**
 * The profile settings kept on the device, in the app's default preferences context: whether the
 * profiles feature is switched on.
 */
class ProfilesPreferencesImpl(
    private val preferencesManager: PreferencesManager = AppConfig.preferencesManager
) : ProfilesPreferences {

    /** Off until switched on from settings. */
    fun isProfilesEnabled(): Boolean =
        preferencesManager.getBoolean(PREFERENCES_CONTEXT, PROFILES_ENABLED_KEY, false)

    fun setProfilesEnabled(enabled: Boolean) {
        preferencesManager.saveBoolean(PREFERENCES_CONTEXT, PROFILES_ENABLED_KEY, enabled)
    }

    /** Forgets the stored profile settings (on log-out). */
    fun clear() {
        preferencesManager.remove(PREFERENCES_CONTEXT, PROFILES_ENABLED_KEY)
    }

    private companion object {
        const val PREFERENCES_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        const val PROFILES_ENABLED_KEY = "enableProfilePreference"
    }
}
