package tv.mirada.iris.screens.profiles.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.mirada.iris.presenters.profiles.SelectProfileAction
import tv.mirada.iris.presenters.profiles.SelectProfileViewState
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.screens.settings.views.IrisPreference
import tv.mirada.iris.uiframework.IrisViewModel

/**
 * The profile management page of the settings (ManageProfilePresenter): the household's profiles,
 * one row each; a row opens that profile's settings page (ProfileDetailFragmentHandheld) in the
 * settings screen.
 */
class ManageProfileFragmentHandheld : Fragment(), SettingsSubFragment {

    private var settingsFragmentRef: WeakReference<PreferenceFragment>? = null

    private val irisViewModel by viewModels<IrisViewModel> { ProfileListViewModelFactory() }

    override fun attachToFragment(fragment: PreferenceFragment) {
        settingsFragmentRef = WeakReference(fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            irisViewModel.stateFlow.collect { showProfiles(view as LinearLayout, it as SelectProfileViewState) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Again on every return, so a profile renamed or deleted on its page shows as it is now.
        irisViewModel.process(SelectProfileAction.Start)
    }

    private fun showProfiles(list: LinearLayout, state: SelectProfileViewState) {
        list.removeAllViews()
        state.profiles?.forEach { profile ->
            list.addView(TextView(list.context).apply {
                text = profile.name
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    val detail = ProfileDetailFragmentHandheld().apply {
                        arguments = Bundle().apply { putString("PROFILE_ID", profile.id) }
                    }
                    // The profile's row, whose title the settings frame shows above the page.
                    settingsFragmentRef?.get()?.navigateToSubFragment(detail, IrisPreference(context).apply { title = profile.name }, null)
                }
            })
        }
    }
}
