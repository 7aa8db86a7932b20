package tv.mirada.iris.screens.settings.fragments

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.lang.ref.WeakReference
import tv.mirada.iris.android.inspire.izzigo.R

/**
 * Class to hold all the settings, like a holder.
 */
class MainSettingsFragment(preferenceFragment: PreferenceFragment?, xmlResId: Int) :
    PreferenceFragmentCompat() {

    /**
     * The fragment manager re-creates this fragment through this constructor (after a configuration
     * change), and gives it back its arguments, which keep the preferences' resource id.
     */
    constructor() : this(null, 0)

    init {
        arguments = bundleOf(XML_RES_ID to xmlResId)
    }

    /**
     * The reference is weak so this fragment does not keep the host alive. Once it is cleared,
     * onParentResume is skipped. A re-created fragment has its host as its parent.
     */
    private val fragmentRef = WeakReference(preferenceFragment)

    override fun onResume() {
        super.onResume()

        (fragmentRef.get() ?: parentFragment as? PreferenceFragment)?.onParentResume()
    }

    // region Lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_color))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(requireArguments().getInt(XML_RES_ID), rootKey)
    }

    // endregion

    /**
     * Called when a preference is clicked.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Every click is consumed, so the default preference handling never runs.
        return true
    }

    companion object {
        private const val XML_RES_ID = "xmlResId"
    }
}
