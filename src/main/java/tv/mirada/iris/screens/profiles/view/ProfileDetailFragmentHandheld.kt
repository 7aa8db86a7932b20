package tv.mirada.iris.screens.profiles.view

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.mirada.iris.android.androidinterface.model.ParentalRating
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.framescreens.view.SecondaryFrameScreenFragment
import tv.mirada.iris.presenters.profiles.ProfileDetailAction
import tv.mirada.iris.presenters.profiles.ProfileDetailPresenter
import tv.mirada.iris.screens.profiles.view.dialogs.ChooseAvatarDialog
import tv.mirada.iris.screens.profiles.view.dialogs.RatingsDialog
import tv.mirada.iris.screens.settings.fragments.PreferenceFragment
import tv.mirada.iris.screens.settings.interfaces.SettingsSubFragment
import tv.mirada.iris.screens.settings.views.IrisChangeAvatarPreference
import tv.mirada.iris.screens.settings.views.IrisPreference
import tv.mirada.iris.screens.settings.views.IrisSwitchPreference
import tv.mirada.iris.uiframework.IrisViewModel
import tv.mirada.iris.uiframework.core.image.ImageDownloader

/**
 * Settings page of one profile (the one whose id is passed as "PROFILE_ID", the active one
 * without): its rows act through this fragment's ProfileDetailPresenter, and they show the profile
 * as the presenter loads it. Navigation to further pages goes through the hosting settings screen.
 */
class ProfileDetailFragmentHandheld : PreferenceFragmentCompat(), PreferenceFragment, SettingsSubFragment,
    ChooseAvatarDialog.Callback, RatingsDialog.Callback {

    /** The row that asked for a choice whose answer updates it (the parental rating). */
    var selectedPreference: IrisPreference? = null

    /** The avatar choice while it is shown; once set, it is filled with the avatars on offer. */
    var chooseAvatarDialog: ChooseAvatarDialog? = null
        set(value) {
            field = value
            value?.let { dialog -> lifecycleScope.launch { fillAvatars(dialog) } }
        }

    private var settingsFragmentRef: WeakReference<PreferenceFragment>? = null

    /** The profile that the rows show; null until it is loaded. */
    private var shownProfile: Profile? = null

    private val irisViewModel by viewModels<IrisViewModel> { ProfileDetailViewModelFactory() }

    fun presenter(): ProfileDetailPresenter = irisViewModel.presenter as ProfileDetailPresenter

    override fun attachToFragment(fragment: PreferenceFragment) {
        settingsFragmentRef = WeakReference(fragment)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.fragment_profile_detail, rootKey)
        forEachPreference(preferenceScreen) { preference ->
            when (preference) {
                is IrisPreference -> preference.settingsFragmentRef = WeakReference(this)
                is IrisSwitchPreference -> {
                    preference.settingsFragmentRef = WeakReference(this)
                    preference.changeListener = object : IrisSwitchPreference.OnChangedValueListener {
                        override fun onValueChanged(key: String?, newValue: Boolean) {
                            onSwitchChanged(key, newValue)
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            presenter().stateFlow.collect { profile -> showProfile(profile) }
        }
        lifecycleScope.launch {
            presenter().ratingRequests.collect {
                RatingsDialog().apply { callback = this@ProfileDetailFragmentHandheld }.show(childFragmentManager, "RATINGS")
            }
        }
    }

    private fun showProfile(profile: Profile?) {
        // The shown profile is gone (deleted): back to the page that opened this one.
        if (profile == null && shownProfile != null) {
            shownProfile = null
            closeScreen()
        }
        profile ?: return
        shownProfile = profile
        // The frame's title is the profile's row's: it follows a rename.
        if (isResumed) (parentFragment?.parentFragment as? SecondaryFrameScreenFragment)?.retitle(profile.name)
        forEachPreference(preferenceScreen) { preference ->
            when (preference) {
                is IrisSwitchPreference -> {
                    preference.profile = profile
                    preference.switchWidget?.let { switch ->
                        when (preference.key) {
                            "minorProfileSelector" -> switch.isChecked = profile.type == Profile.Type.MINOR
                            "personalPinSelector" -> switch.isChecked = profile.hasPersonalPin
                            "houseHoldPINToPurchaseSelector" -> switch.isChecked = profile.householdPinToPurchase
                        }
                    }
                }
                is IrisChangeAvatarPreference -> {
                    preference.imageLocator = profile.avatar?.imageLocator
                    preference.title = profile.name
                    // A row already bound loads the new avatar too (a row loads its avatar when bound).
                    preference.avatarView?.let { view ->
                        ImageDownloader.with(requireContext()).apply {
                            locator = preference.imageLocator
                            errorRes = R.drawable.generic_default_profile
                            display(view)
                        }
                    }
                }
                is IrisPreference -> when (preference.key) {
                    "parentalBlockedByAgePreference" -> preference.summary = profile.parentalRating?.toString()
                    "profileNamePreference" -> preference.summary = profile.name
                }
            }
        }
    }

    /** The minor and household-PIN switches save the changed profile. */
    private fun onSwitchChanged(key: String?, newValue: Boolean) {
        when (key) {
            "minorProfileSelector" -> presenter().handleAction(
                ProfileDetailAction.ChangeType(if (newValue) Profile.Type.MINOR else Profile.Type.ADULT)
            )
            "householdPinSelector" -> presenter().handleAction(ProfileDetailAction.ChangeHouseholdPinToPurchase(newValue))
        }
    }

    private fun forEachPreference(group: PreferenceGroup, action: (Preference) -> Unit) {
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            action(preference)
            if (preference is PreferenceGroup) {
                forEachPreference(preference, action)
            }
        }
    }

    /** Loaded each time the page shows, so it shows the profile as changed on its sub-pages (the name). */
    override fun onResume() {
        super.onResume()
        onParentResume()
    }

    override fun onParentResume() {
        irisViewModel.process(ProfileDetailAction.StartView(arguments?.getString("PROFILE_ID"), true))
    }

    override fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun showMessage(messageRes: Int?, titleRes: Int?) {
        AlertDialog.Builder(requireContext()).apply {
            titleRes?.let { setTitle(it) }
            messageRes?.let { setMessage(it) }
            setPositiveButton(R.string.GENERIC_ACCEPT, null)
        }.show()
    }

    override fun navigateToSubFragment(fragment: Fragment, preference: IrisPreference?, key: String?) {
        // The name page edits the shown profile.
        if (fragment is ProfileNameFragment) {
            fragment.arguments = Bundle().apply {
                putString("profileName", shownProfile?.name)
                putString("PROFILE_ID", shownProfile?.id)
            }
        }
        settingsFragmentRef?.get()?.navigateToSubFragment(fragment, preference, key)
    }

    override fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    override fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    override fun closeScreen() {
        parentFragmentManager.popBackStack()
    }

    /** Fills [dialog] with the avatars that the profile may take, its own one marked. */
    private suspend fun fillAvatars(dialog: ChooseAvatarDialog) {
        val categories = presenter().avatarCategories()
        dialog.adapter?.categories?.addAll(categories)
        shownProfile?.avatar?.let { dialog.selectAvatar(it) }
        dialog.adapter?.notifyDataSetChanged()
    }

    override fun onRatingSelected(rating: ParentalRating) {
        presenter().handleAction(ProfileDetailAction.ChangeParentalRating(rating.ordinal))
    }

    override fun onAvatarSelected(selectedAvatar: Avatar) {
        presenter().handleAction(ProfileDetailAction.ChangeAvatar(selectedAvatar))
    }

    override fun onDismissed() {
        chooseAvatarDialog = null
    }

    override fun onCancelled() {
        chooseAvatarDialog = null
    }
}
