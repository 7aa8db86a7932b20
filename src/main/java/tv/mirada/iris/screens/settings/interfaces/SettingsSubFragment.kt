/*
 * Declares the single hook through which a settings sub-screen is attached to its
 * PreferenceFragment.
 */
package tv.mirada.iris.screens.settings.interfaces

import tv.mirada.iris.screens.settings.fragments.PreferenceFragment

interface SettingsSubFragment {
    fun attachToFragment(fragment: PreferenceFragment)
}
