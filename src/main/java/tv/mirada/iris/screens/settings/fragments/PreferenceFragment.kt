package tv.mirada.iris.screens.settings.fragments

import android.content.Intent
import androidx.fragment.app.Fragment
import tv.mirada.iris.screens.settings.views.IrisPreference

/**
 * Interface implemented by fragments that can host a [tv.mirada.iris.screens.settings.fragments.MainSettingsFragment].
 */
interface PreferenceFragment {

    /**
     * Called by the [tv.mirada.iris.screens.settings.fragments.MainSettingsFragment] when it is resumed.
     */
    fun onParentResume()

    /**
     * Start the given [Intent].
     */
    fun launchIntent(intent: Intent)

    /**
     * Show a message.
     */
    fun showMessage(messageRes: Int?, titleRes: Int?)

    /**
     * Called from a [Preference] when it wants to navigate to a subFragment.
     *
     * @param fragment Fragment to navigate to.
     * @param preference [Preference] from which the navigation was launched.
     * @param key Key to use as a reference for subsequent actions.
     */
    fun navigateToSubFragment(fragment: Fragment, preference: IrisPreference?, key: String?)

    /**
     * Navigate back.
     */
    fun navigateBack()

    /**
     * Pop the back stack.
     */
    fun popBackStack()

    /**
     * Close the settings screen.
     */
    fun closeScreen()
}
