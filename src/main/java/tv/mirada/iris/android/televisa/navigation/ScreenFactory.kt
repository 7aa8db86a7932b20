package tv.mirada.iris.android.televisa.navigation

import tv.mirada.iris.screens.extendedinfo.ExtendedInfoDenseFragment
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoFragment
import tv.mirada.iris.screens.extendedinfo.ExtendedInfoLightFragment
import android.os.Bundle

import androidx.fragment.app.Fragment

import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.televisa.live.LiveTVFragment
import tv.mirada.iris.android.televisa.live.LiveTVFragment_Phone
import tv.mirada.iris.android.televisa.login.view.LoginFragmentHandheld
import tv.mirada.iris.screens.elements.PageFragment
import tv.mirada.iris.screens.profiles.view.SelectProfileFragmentHandheld
import tv.mirada.iris.screens.settings.fragments.SettingsFragment
import tv.mirada.iris.screens.tvepg.view.EPGFragment
import tv.mirada.iris.uiframework.utils.isTablet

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
    const val LIVE_TV_TAG = "liveTv"
    const val EXTENDED_INFO_TAG = "EXTENDED_INFO_SCREEN_TAG"
    private const val LIVE_TV_EVENT = "LIVE_TV_EVENT"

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

    /**
     * Live TV: the player over the channel list; tablets show both side by side. [event]: the
     * event chosen to watch, if any.
     */
    @JvmStatic
    fun createLiveTvScreen(event: Event?): Fragment =
        (if (isTablet()) LiveTVFragment() else LiveTVFragment_Phone()).apply {
            arguments = Bundle().apply { putSerializable(LIVE_TV_EVENT, event) }
        }

    /** The argument under which a screen made here gets the title that it shows. */
    const val SCREEN_TITLE = "screen-title"

    /**
     * [fragment] as a screen that shows [title] (its SCREEN_TITLE argument) above its content.
     */
    @JvmStatic
    fun createScreen(fragment: Fragment, title: String): Fragment = fragment.apply {
        arguments = (arguments ?: Bundle()).apply { putString(SCREEN_TITLE, title) }
    }

    @JvmStatic
    fun createFragmentScreen(fragment: Fragment, title: String): Fragment = createScreen(fragment, title)

    /**
     * A screen titled [title] that lists [options] with [selected] checked: the option chosen goes
     * to [callback], and the screen goes back.
     */
    @JvmStatic
    fun createSelectorScreen(options: List<String>, selected: String?, title: String,
                             callback: SelectorScreenFragment.OnOptionChosen): Fragment =
        createScreen(SelectorScreenFragment().apply {
            this.callback = callback
            arguments = Bundle().apply {
                putStringArrayList(SelectorScreenFragment.OPTIONS, ArrayList(options))
                putString(SelectorScreenFragment.SELECTED, selected)
            }
        }, title)

    /**
     * A content's details, from the arguments that ExtendedInfoContract.createBundle makes: the
     * dense form on a tablet, the light form (trailer in a mini player) on a phone.
     */
    @JvmStatic
    fun createScreen(arguments: Bundle): ExtendedInfoFragment =
        (if (isTablet()) ExtendedInfoDenseFragment() else ExtendedInfoLightFragment()).apply { this.arguments = arguments }
}
