package tv.mirada.iris.android.televisa.navigation

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld

/**
 * Makes the screens that ApplicationNavigationManager shows.
 */
object ScreenFactory {

    const val LOGIN_TAG = "login"
    const val HOME_TAG = "home"

    @JvmStatic
    fun createLoginScreen(): Fragment = LoginFragmentHandheld()

    /**
     * The home pages are not in the app yet: until they are, home is [HomePlaceholderFragment],
     * which shows who is logged in and lets them log out.
     */
    @JvmStatic
    fun createHomeScreen(): Fragment = HomePlaceholderFragment()
}
