package tv.mirada.iris.screens.settings

import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import tv.mirada.iris.screens.profiles.ProfilesPreferencesImpl
import tv.mirada.iris.screens.settings.fragments.SettingsFragment

/**
 * Binds the "enable profiles" switch to the stored setting: the switch shows it, and a change is
 * stored and the settings rows that depend on profiles are shown or hidden again.
 */
class SettingsProfilesEnabledListener(
    private val settingsFragment: SettingsFragment,
    switchWidget: SwitchCompat?
) : CompoundButton.OnCheckedChangeListener {

    private val profilesPreferences = ProfilesPreferencesImpl()

    init {
        switchWidget?.isChecked = profilesPreferences.isProfilesEnabled()
        switchWidget?.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        profilesPreferences.setProfilesEnabled(isChecked)
        settingsFragment.applyPreferenceVisibility()
    }
}
