package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.lang.ref.WeakReference
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Class to hold all the settings, like a holder.
 */
class MainSettingsFragment(preferenceFragment: PreferenceFragment, private val xmlResId: Int) :
    PreferenceFragmentCompat() {

    /**
     * The reference is weak so this fragment does not keep the host alive. Once it is cleared,
     * onParentResume is skipped.
     */
    private val fragmentRef = WeakReference(preferenceFragment)

    override fun onResume() {
        super.onResume()

        fragmentRef.get()?.onParentResume()
    }

    // region Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_color))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(xmlResId, rootKey)
    }

    // endregion

    /**
     * Called when a preference is clicked.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Every click is consumed, so the default preference handling never runs.
        return true
    }
}
