/*
 * Stores a single remember-profile flag as a boolean preference under a fixed context and key, and
 * reads false when the flag was never set or has been removed.
 */
package tv.mirada.iris.android.androidinterface.service

import android.content.Context
import tv.mirada.iris.android.utilities.PreferencesManager

class RememberProfileStorageImpl(context: Context) : RememberProfileStorage {

    /**
     * Fetched once at construction, so AndroidIrisInterface.preferencesManager must be set before
     * this class is created or the !! throws.
     */
    val preferencesManager: PreferencesManager = AndroidIrisInterface.preferencesManager!!

    override fun isRememberProfile(): Boolean =
            preferencesManager.getBoolean(PREFERENCES_DEFAULT_CONTEXT, REMEMBER_PROFILE, false)

    override fun clearRememberProfile() {
        preferencesManager.remove(PREFERENCES_DEFAULT_CONTEXT, REMEMBER_PROFILE)
    }

    override fun setRememberProfile(remember: Boolean) {
        preferencesManager.putBoolean(PREFERENCES_DEFAULT_CONTEXT, REMEMBER_PROFILE, remember)
    }

    companion object {
        private const val PREFERENCES_DEFAULT_CONTEXT = "tv.mirada.iris.android.PREFERENCES_DEFAULT_CONTEXT"
        private const val REMEMBER_PROFILE = "REMEMBER_PROFILE"
    }
}
