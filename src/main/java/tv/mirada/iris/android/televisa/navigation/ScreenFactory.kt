package tv.mirada.iris.android.televisa.navigation

import android.os.Bundle

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.tvepg.view.EPGFragment

/**
 * Makes the screens that ApplicationNavigationManager shows.
 */
object ScreenFactory {

    const val LOGIN_TAG = "login"
    const val HOME_TAG = "home"

    @JvmStatic
    fun createLoginScreen(): Fragment = LoginFragmentHandheld()

    const val PAGE_TAG = "page"
    const val SETTINGS_TAG = "settings"
    const val GUIDE_TAG = "guide"
    const val SELECT_PROFILE_TAG = "selectProfile"

    /** The platform's home page. */
    @JvmStatic
    fun createHomeScreen(): Fragment = PageFragment.newInstance(null)

    @JvmStatic
    fun createGuideScreen(): Fragment = EPGFragment()

    @JvmStatic
    fun createSelectProfileScreen(notificationId: String?, addToBackStack: Boolean): Fragment =
        SelectProfileFragmentHandheld().apply {
            arguments = Bundle().apply {
                putString("NOTIFICATION_ID", notificationId)
                putBoolean("ADD_TO_BACKSTACK", addToBackStack)
            }
        }

    @JvmStatic
    fun createPageScreen(pageId: String): Fragment = PageFragment.newInstance(pageId)

    @JvmStatic
    fun createSettingsScreen(): Fragment = SettingsFragment()
}
