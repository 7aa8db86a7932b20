/*
 * Handheld screen that shows the subscriber's profiles in a grid and runs profile selection,
 * profile creation and PIN entry through a view model. Grid taps, dialog results, the remember
 * switch and PIN popup listeners each become a SelectProfileAction passed to viewModel.process.
 * The view model's state flow is collected while the view is started, and each state sets the
 * switch, spinner and grid, shows at most one popup, records notification clicks and navigates.
 * lastState tells a fresh state from a redelivered one, so popups and navigation are not repeated.
 * The activity's isSelectProfile flag and drawer lock follow the fragment and view lifecycle.
 */
package tv.mirada.iris.screens.profiles.view

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min
import tv.mirada.iris.android.androidcomponents.utility.PinPopupListener
import tv.mirada.iris.android.androidcomponents.utility.doOnApplyWindowInsets
import tv.mirada.iris.android.androidcomponents.utility.setupWindow
import tv.mirada.iris.android.androidcomponents.utility.showAlertPopup
import tv.mirada.iris.android.androidcomponents.utility.showMessagePopup
import tv.mirada.iris.android.androidcomponents.utility.showPinInputPopup
import tv.mirada.iris.android.androidcomponents.utility.showPinPopup
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.shared.brireria.wrapper.MetrixServiceWrapper
import tv.mirada.iris.android.televisa.application.view.ApplicationActivity
import tv.mirada.iris.android.televisa.application.view.DrawerInterface
import tv.mirada.iris.android.televisa.databinding.ProfileSelectProfileBinding
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.presenters.profiles.SelectProfileAction
import tv.mirada.iris.presenters.profiles.SelectProfileViewState
import tv.mirada.iris.screens.profiles.view.adapters.SelectProfilesAdapter
import tv.mirada.iris.screens.profiles.view.dialogs.CreateProfileDialog
import tv.mirada.iris.screens.profiles.view.dialogs.ThreeButtonDialog
import tv.mirada.iris.uiframework.IrisViewModel
import tv.mirada.iris.uiframework.utils.createLifecycleBinder
import tv.mirada.iris.uiframework.utils.viewBinding

/**
 * Receives grid events through SelectProfilesAdapter.Callback and create-profile dialog results
 * through CreateProfileDialog.Callback, so both the adapter and the dialog report straight back to
 * this fragment.
 */
class SelectProfileFragmentHandheld : Fragment(R.layout.profile_select_profile),
        SelectProfilesAdapter.Callback,
        CreateProfileDialog.Callback{

    /**
     * The factory runs on first access. The binder is tied to the fragment lifecycle, which
     * outlives each view the fragment creates.
     */
    private val viewModel: IrisViewModel by viewModels {
        // The notification id is null when the fragment has no arguments or the key is absent.
        SelectProfileViewModelFactory(
            requireContext(),
            lifecycle.createLifecycleBinder(),
            arguments?.getString(NOTIFICATION_ID)
        )
    }

    companion object {

        /**
         * Fragment-manager tag under which the create-profile dialog is shown.
         */
        const val TAG_PROFILE_CREATED = "CREATE_NEW_PROFILE"
        /**
         * Fragment-manager tag for the three-button dialog shown after a wrong personal PIN.
         */
        const val TAG_INVALID_PIN = "INVALID_PIN"

        private const val NOTIFICATION_ID = "NOTIFICATION_ID"
        /**
         * The bundles built here never put this key, so reading it back always yields the default
         * false.
         */
        private const val ADD_TO_BACKSTACK = "ADD_TO_BACKSTACK"
        /**
         * Bundle keys read by SelectProfileCreateFragmentHandheld; they are filled from
         * profileName and profileAvatar.
         */
        private const val PROFILE_NAME = "PROFILE_NAME"
        private const val PROFILE_AVATAR_ID = "PROFILE_AVATAR_ID"
        private const val PROFILE_AVATAR_URL = "PROFILE_AVATAR_URL"
    }

    private val binding: ProfileSelectProfileBinding by viewBinding(ProfileSelectProfileBinding::bind)

    private lateinit var profilesAdapter: SelectProfilesAdapter
    private lateinit var profilesLayoutManager: GridLayoutManager
    /**
     * Column count of the layout as inflated, kept so the grid can shrink for short lists and grow
     * back when more profiles arrive.
     */
    private var spanCount = 0

    /**
     * Set only in onProfileSubmitted, and read by the CREATE_PROFILE navigation; reading before
     * any submission throws UninitializedPropertyAccessException.
     */
    private lateinit var profileName: String
    private lateinit var profileAvatar: Avatar

    /**
     * Non-null while a create-profile dialog is open. It blocks a second dialog and is the target
     * for avatar lists; onDialogDismissed clears it.
     */
    private var createProfileDialog: CreateProfileDialog? = null

    /**
     * Lives on the fragment rather than the view, so it survives view recreation and a state
     * already handled stays handled.
     */
    private var lastState: SelectProfileViewState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The safe cast leaves the flag untouched when the host is not an ApplicationActivity.
        super.onCreate(savedInstanceState)
        (activity as? ApplicationActivity)?.isSelectProfile = true
    }

    /**
     * Clears the flag when the fragment itself ends, after any view has already cleared it in
     * onDestroyView.
     */
    override fun onDestroy() {
        (activity as ApplicationActivity).isSelectProfile = false
        super.onDestroy()
    }

    /**
     * Undoes onViewCreated: clears the flag and unlocks the drawer locked there, so the drawer
     * stays locked only while this view exists.
     */
    override fun onDestroyView() {
        (activity as? ApplicationActivity)?.isSelectProfile = false
        super.onDestroyView()
        (activity as? DrawerInterface)?.unlockDrawer()
    }

    /**
     * Sets the flag again because the view can be recreated while the fragment lives. It wires the
     * controls, sends Start and then collects state for this view's lifetime.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? ApplicationActivity)?.isSelectProfile = true

        // Setting isChecked from state below also fires this listener when the value changes,
        // sending RememberProfile back with the state's own value.
        binding.switchRemember.setOnCheckedChangeListener { _, isChecked ->
            viewModel.process(SelectProfileAction.RememberProfile(isChecked))
        }

        profilesAdapter = SelectProfilesAdapter(this)
        binding.listProfiles.adapter = profilesAdapter

        // The list's layout manager must be a GridLayoutManager, or this cast throws.
        profilesLayoutManager = binding.listProfiles.layoutManager as GridLayoutManager
        spanCount = profilesLayoutManager.spanCount

        setupWindow(activity)
        // Pads the root view by the system bar insets on top of its initial padding
        binding.root.doOnApplyWindowInsets(false) { v, windowInsets, initialPadding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // For example, an initial top padding of 16 and a 24 status bar give a top padding of
            // 40.
            v.setPadding(
                initialPadding.left + insets.left,
                initialPadding.top + insets.top,
                initialPadding.right + insets.right,
                initialPadding.bottom + insets.bottom
            )
        }
        (activity as? DrawerInterface)?.lockDrawer()

        // Sent on every view creation, before collection starts, so each new view asks for a fresh
        // load.
        viewModel.process(SelectProfileAction.Start)

        // Scoped to the view lifecycle, so collection stops at onDestroyView and binding is never
        // touched after the view is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and begins again on return, so the current
            // state is delivered again; popups and navigation run only for a state not yet handled.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                (viewModel.stateFlow as StateFlow<SelectProfileViewState>).collect { state ->
                    val isNewState = state !== lastState
                    lastState = state

                    binding.switchRemember.isChecked = state.rememberProfile
                    binding.lockedProfile.visibility = if (state.rememberProfile) View.VISIBLE else View.GONE
                    binding.lockedText.visibility = if (state.rememberProfile) View.VISIBLE else View.GONE
                    // The spinner follows isLoading on every delivery, redelivered states
                    // included.
                    binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE

                    // On a redelivered state takeIf yields null, so only the null branch runs and
                    // no popup is shown twice.
                    when (val show = state.show.takeIf { isNewState }) {

                        is SelectProfileViewState.Show.Error -> {
                            // The title is a fixed string and the message is the error type's
                            // toString.
                            requireContext().showMessagePopup(
                                    "ERROR",
                                    show.errorType.toString(),
                                    R.string.popup_ok,
                                    { }
                            )
                        }
                        is SelectProfileViewState.Show.CreateProfile -> {
                            // A CreateProfile state that arrives while the dialog is open is
                            // ignored rather than stacking a second dialog.
                            if (createProfileDialog == null) {
                                createProfileDialog = CreateProfileDialog.newInstance(this@SelectProfileFragmentHandheld, show.avatar)
                                createProfileDialog?.show(childFragmentManager, TAG_PROFILE_CREATED)
                            }
                        }
                        // The first household PIN prompt closes on cancel and carries no profile.
                        // The retry prompt uses the error title, passes the profile and stays open
                        // on cancel.
                        SelectProfileViewState.Show.SubscriberPin -> showSubscriberPinPopup(R.string.HOUSEHOLD_PIN_TITLE, true, null)
                        is SelectProfileViewState.Show.RetrySubscriberPin -> showSubscriberPinPopup(R.string.HOUSEHOLD_PIN_ERROR, false, show.profile)
                        SelectProfileViewState.Show.ProfileDeleted -> {
                            // Cannot be cancelled, so the only way out is retry, which sends Start
                            // again to reload.
                            requireContext().showAlertPopup(
                                R.string.alert_dialog_error_title,
                                null,
                                getString(R.string.iris_error_profile_not_available),
                                R.string.profile_action_retry,
                                { viewModel.process(SelectProfileAction.Start) },
                                null,
                                null
                            ).apply {
                                setCancelable(false)
                            }
                        }
                        is SelectProfileViewState.Show.WrongPersonalPin -> {
                            // Offers a new try, cancel, or a reset that first asks for the
                            // household PIN through ResetPinPopupListener.
                            val dialogCallback = object : ThreeButtonDialog.Callback {
                                override fun onPinConfirmed(pin: String) {
                                    viewModel.process(SelectProfileAction.PersonalPinEntered(pin, show.profile))
                                }

                                override fun cancel() {
                                    viewModel.process(SelectProfileAction.PersonalPinCancelled)
                                }

                                override fun onPinReset() {
                                    requireContext().showPinPopup(
                                            parentFragmentManager = requireActivity().supportFragmentManager,
                                            titleId = R.string.HOUSEHOLD_PIN_TITLE,
                                            okTextId = R.string.ok,
                                            listenerPinPopup = ResetPinPopupListener(show.profile),
                                            dismissOnCancelled = true
                                    )
                                }
                            }
                            // Shown in the parent fragment manager, while the create-profile
                            // dialog uses the child manager.
                            ThreeButtonDialog().apply {
                                callback = dialogCallback
                            }.show(parentFragmentManager, TAG_INVALID_PIN)
                        }
                        // No UI for a failed avatar list.
                        SelectProfileViewState.Show.AvatarListError -> {
                        }
                        is SelectProfileViewState.Show.ShowAvatars -> {
                            // Avatars reach the dialog only while it is open; with no dialog the
                            // list is dropped.
                            createProfileDialog?.updateCategories(show.avatars)
                        }
                        // After the user confirms, HomeSelected is sent.
                        SelectProfileViewState.Show.PersonalPinChanged -> {
                            requireContext().showMessagePopup(
                                    null,
                                    getString(R.string.PROFILE_PERSONAL_PIN_CHANGED),
                                    R.string.popup_ok,
                                    { viewModel.process(SelectProfileAction.HomeSelected) }
                            )
                        }
                        is SelectProfileViewState.Show.ResetPersonalPin -> {
                            // Opens the first step of the new-PIN chain: enter, then confirm
                            // through ConfirmPersonalPinListener.
                            requireContext().showPinInputPopup(
                                    parentFragmentManager = requireActivity().supportFragmentManager,
                                    titleId = R.string.PROFILE_PERSONAL_PIN_ENTER_NEW,
                                    okTextId = R.string.GENERIC_ACCEPT,
                                    listenerPinPopup = NewPersonalPinPopupListener(show.profile)
                            )
                        }
                        is SelectProfileViewState.Show.PersonalPin -> {
                            requireContext().showPinInputPopup(
                                    parentFragmentManager = requireActivity().supportFragmentManager,
                                    titleId = R.string.PROFILE_PERSONAL_PIN_TITLE,
                                    okTextId = R.string.ok,
                                    listenerPinPopup = PersonalPinPopupListener(show.profile)
                            )
                        }
                        // Reached when the state has no show or the state was redelivered.
                        null -> {}
                        // Same non-cancellable retry popup as ProfileDeleted, with the
                        // profile-list error message.
                        SelectProfileViewState.Show.Retry -> {
                            requireContext().showAlertPopup(
                                    R.string.alert_dialog_error_title,
                                    null,
                                    getString(R.string.iris_error_profile_list),
                                    R.string.profile_action_retry,
                                    { viewModel.process(SelectProfileAction.Start) },
                                    null,
                                    null
                            ).apply {
                                setCancelable(false)
                            }
                        }
                    }

                    // A null list leaves the grid as it was, while an empty list clears it.
                    state.profiles?.let { profiles ->

                        val selectedPosition = profiles.indexOf(state.selected)
                        // With 4 inflated columns: 2 profiles give 2 columns, 6 give 4, and 0 give
                        // max(1, 0) = 1, so the span count never drops to zero.
                        profilesLayoutManager.spanCount = max(1, min(profiles.size, spanCount))
                        profilesAdapter.apply {
                            // The whole list is replaced and redrawn on every delivery that
                            // carries profiles.
                            items.clear()
                            items.addAll(profiles)
                            notifyDataSetChanged()
                            this.selectedPosition = selectedPosition
                        }

                        // The remember switch appears only once a profile list has arrived.
                        binding.switchRemember.visibility = View.VISIBLE
                    }

                    // Not gated by isNewState, so a redelivered state still holding the node is
                    // tracked again. NotificationHandled is sent after tracking.
                    state.notificationNode?.let { node ->
                        val notificationInfo = MetrixServiceWrapper.createNotificationInfo(
                                notificationId = node.id,
                                groupId = node.groupId,
                                origin = NotificationOrigin.OS
                        )
                        // Records the click with origin OS, using the node's id and group id.
                        MetrixServiceWrapper.getInstance().trackNotificationClicked(notificationInfo = notificationInfo)
                        viewModel.process(SelectProfileAction.NotificationHandled)
                    }

                    // Gated by isNewState so a redelivered state never navigates twice.
                    state.navigation?.takeIf { isNewState }?.let { navigation ->
                        when (navigation) {
                            SelectProfileViewState.ProfileNavigation.HOME -> {
                                // Both calls read the current profile at navigation time, after
                                // the view model has acted on the selection.
                                MetrixServiceWrapper.getInstance().startSession(UseCaseAssembler.instance.currentProfile())
                                MetrixServiceWrapper.getInstance().trackProfileChange(UseCaseAssembler.instance.currentProfile())
                                Assemblers.navigationManager
                                        .launchHome(false)
                            }
                            SelectProfileViewState.ProfileNavigation.LOGOUT -> {
                                // Starts login with an empty bundle.
                                Assemblers.navigationManager
                                        .launchLogin(Bundle())
                            }
                            SelectProfileViewState.ProfileNavigation.SETTINGS -> {
                                // Opens the notifications preference through the deep-link path,
                                // with OS as origin.
                                Assemblers.navigationManager
                                    .launchDeepLink(
                                        "notificationsPreference",
                                        NotificationOrigin.OS,
                                        false
                                    )
                            }
                            // Builds the same arguments as onProfileSubmitted from the stored name
                            // and avatar, so that method must have run first.
                            SelectProfileViewState.ProfileNavigation.CREATE_PROFILE -> {
                                val args = Bundle()
                                args.putString(PROFILE_NAME, profileName)
                                args.putString(PROFILE_AVATAR_ID, profileAvatar.id)
                                args.putSerializable(PROFILE_AVATAR_URL, profileAvatar.url)

                                Assemblers.navigationManager.navigateToFragment(
                                    SelectProfileCreateFragmentHandheld().apply { arguments = args },
                                    args.getBoolean(ADD_TO_BACKSTACK, false),
                                    null
                                )
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    //region SelectProfilesAdapter.Callback

    override fun onProfileSelected(profile: Profile) {
        // Selection is handed to the view model. Any PIN prompt or navigation comes back as state.
        viewModel.process(SelectProfileAction.SelectProfile(profile))
    }

    override fun onCreateProfileRequested() {
        // Answered by a CreateProfile state, which opens the dialog.
        viewModel.process(SelectProfileAction.CreateProfile)
    }

    /**
     * Empty on purpose, so back from the grid does nothing here.
     */
    override fun onBackRequested() {
        // Nothing to do on handheld.
    }

    //endregion

    //region CreateProfileDialog.Callback

    override fun onProfileSubmitted(
            avatar: Avatar,
            name: String
    ) {
        // Stored so the CREATE_PROFILE navigation can rebuild these arguments later.
        profileName = name
        profileAvatar = avatar
        val args = Bundle()
        args.putString(PROFILE_NAME, profileName)
        args.putString(PROFILE_AVATAR_ID, profileAvatar.id)
        args.putSerializable(PROFILE_AVATAR_URL, profileAvatar.url)

        // Navigates straight away without going through the view model. The back-stack flag comes
        // out false because the bundle never sets it.
        Assemblers.navigationManager.navigateToFragment(
            SelectProfileCreateFragmentHandheld().apply { arguments = args },
            args.getBoolean(ADD_TO_BACKSTACK, false),
            null
        )
    }

    override fun onDialogDismissed() {
        // Lets the next CreateProfile state open a fresh dialog and stops avatar lists reaching a
        // closed one.
        createProfileDialog = null
    }

    override fun onChangeAvatarRequested() {
        // The avatars come back as a ShowAvatars state and are forwarded to the open dialog.
        viewModel.process(SelectProfileAction.ListAvatars)
    }

    //endregion

    //region Private methods

    private fun showSubscriberPinPopup(
            titleId: Int,
            dismissOnCancelled: Boolean,
            profile: Profile?
    ) {
        // Shown in the activity's fragment manager so the popup does not depend on this fragment's
        // child manager.
        requireContext().showPinPopup(
                parentFragmentManager = requireActivity().supportFragmentManager,
                titleId = titleId,
                okTextId = R.string.ok,
                listenerPinPopup = SubscriberPinPopupListener(profile),
                dismissOnCancelled = dismissOnCancelled
        )
    }

    /**
     * Answers a personal PIN prompt for one profile. Entry and cancel both go to the view model.
     */
    private inner class PersonalPinPopupListener(
            private val profile: Profile
    ) : PinPopupListener {

        override fun onPinEntered(pin: String) {
            viewModel.process(SelectProfileAction.PersonalPinEntered(pin, profile))
        }

        override fun onPinCancelled() {
            viewModel.process(SelectProfileAction.PersonalPinCancelled)
        }
    }

    /**
     * First step of setting a new personal PIN. The entered PIN is not sent yet but opens a
     * confirm prompt.
     */
    private inner class NewPersonalPinPopupListener(
            private val profile: Profile
    ) : PinPopupListener {

        override fun onPinEntered(pin: String) {
            // The first entry becomes the expected value for the confirm step.
            requireContext().showPinInputPopup(
                    parentFragmentManager = requireActivity().supportFragmentManager,
                    titleId = R.string.PROFILE_PERSONAL_PIN_CONFIRM,
                    okTextId = R.string.GENERIC_ACCEPT,
                    listenerPinPopup = ConfirmPersonalPinListener(pin, profile)
            )
        }

        override fun onPinCancelled() {
            viewModel.process(SelectProfileAction.PersonalPinCancelled)
        }
    }

    /**
     * Confirm step of the new-PIN chain. It holds the first entry and sends ChangePersonalPin only
     * when both entries match.
     */
    private inner class ConfirmPersonalPinListener(
            private val expectedPin: String,
            private val profile: Profile
    ) : PinPopupListener {

        override fun onPinEntered(pin: String) {
            // On a mismatch the prompt reopens with an error title and the same expected PIN. This
            // repeats until the entries match or the user cancels.
            if (pin == expectedPin) {
                viewModel.process(SelectProfileAction.ChangePersonalPin(pin, profile))
            } else {
                requireContext().showPinInputPopup(
                        parentFragmentManager = requireActivity().supportFragmentManager,
                        titleId = R.string.PROFILE_PERSONAL_PIN_CONFIRM_ERROR,
                        okTextId = R.string.GENERIC_ACCEPT,
                        listenerPinPopup = ConfirmPersonalPinListener(expectedPin, profile)
                )
            }
        }

        override fun onPinCancelled() {
            viewModel.process(SelectProfileAction.PersonalPinCancelled)
        }
    }

    /**
     * Takes the household PIN during a personal PIN reset. Cancel sends PersonalPinCancelled, not
     * SubscriberPinCancelled.
     */
    private inner class ResetPinPopupListener(
            private val profile: Profile
    ) : PinPopupListener {

        override fun onPinEntered(pin: String) {
            viewModel.process(SelectProfileAction.SubscriberPinEntered(pin, profile))
        }

        override fun onPinCancelled() {
            viewModel.process(SelectProfileAction.PersonalPinCancelled)
        }
    }

    /**
     * Profile is null for the first household PIN prompt and set on retry, and it is passed
     * through unchanged.
     */
    private inner class SubscriberPinPopupListener(
            private val profile: Profile?
    ) : PinPopupListener {

        override fun onPinEntered(pin: String) {
            viewModel.process(SelectProfileAction.SubscriberPinEntered(pin, profile))
        }

        override fun onPinCancelled() {
            viewModel.process(SelectProfileAction.SubscriberPinCancelled)
        }
    }

    //endregion
}
