package tv.mirada.iris.screens.settings.fragments

import androidx.fragment.app.Fragment
import tv.mirada.iris.screens.notifications.NotificationsCenterFragment
import tv.mirada.iris.screens.profiles.view.ManageProfileFragmentHandheld
import tv.mirada.iris.screens.profiles.view.ProfileNameFragment

/**
 * Maps a settings preference key to the sub-screen that it opens; null for keys that open none.
 */
object SettingsFragmentFactory {

    @JvmStatic
    fun createFragment(key: String?): Fragment? = when (key) {
        "userPreference" -> SettingFragmentLoggedAccountInfo()
        "manageDevicesPreference" -> SettingFragmentManageDevices()
        "debugInfoPreference" -> DebugInfoFragment()
        "changeProfilePreference" -> ProfileNameFragment()
        "manageProfilesPreference" -> ManageProfileFragmentHandheld()
        "profileNamePreference" -> ProfileNameFragment()
        "purchasesHistoryPreference" -> RentalsHistoryFragment()
        "myVouchersPreference" -> VouchersFragment()
        "notificationsPreference" -> NotificationsCenterFragment()
        else -> null
    }

    /**
     * The sub-screen for a section that the settings screen is asked to open directly.
     */
    @JvmStatic
    fun getSectionFragment(key: String?): Fragment? = createFragment(key)
}
