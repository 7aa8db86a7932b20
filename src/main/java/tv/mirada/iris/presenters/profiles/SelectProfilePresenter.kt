package tv.mirada.iris.presenters.profiles

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.comms.notifications.NotificationOrigin
import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.domain.IrisNotificationsUseCase
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.profile.CreateProfileUseCase
import tv.mirada.iris.domain.profile.GetAvatarsUseCase
import tv.mirada.iris.domain.profile.GetProfileListUseCase
import tv.mirada.iris.domain.profile.RememberProfileUseCase
import tv.mirada.iris.domain.profile.UpdateProfileUseCase
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.presenters.NodeListBuilder
import tv.mirada.iris.presenters.Presenter
import tv.mirada.iris.presenters.SelectActionPresenter
import tv.mirada.iris.presenters.hintnotification.NotificationNode

/**
 * Presenter for managing profile selection, creation, and edit.
 *
 * This class handles multiple profile-related operations, including profile creation,
 * selection, and edit, while leveraging use cases from the domain layer. It also
 * integrates with select action management and notifications.
 *
 * @property profileListUseCase Handles fetching the list of profiles.
 * @property activeProfileUseCase Manages the active profile state.
 * @property rememberProfileUseCase Manages the "remember profile" functionality.
 * @property notificationsUseCase Handles notification-related actions.
 * @property getAvatarsUseCase Retrieves available avatars for profile creation.
 * @property getSubscriberUseCase Retrieves subscriber details.
 * @property createProfileUseCase Handles profile creation.
 * @property validateSubscriberPinUseCase Validates subscriber pins for secure actions.
 * @property updateProfileUseCase Handles profile edit.
 * @property actionPresenter Manages select actions and state changes.
 * @property nodeListBuilder Builds node lists for notifications.
 * @property notificationId Optional ID of a notification related to the current view.
 */
class SelectProfilePresenter(
    private val profileListUseCase: GetProfileListUseCase,
    private val activeProfileUseCase: ActiveProfileUseCase,
    private val rememberProfileUseCase: RememberProfileUseCase,
    private val notificationsUseCase: IrisNotificationsUseCase,
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val getSubscriberUseCase: GetSubscriberUseCase,
    private val createProfileUseCase: CreateProfileUseCase,
    private val validateSubscriberPinUseCase: ValidateSubscriberPinUseCase,
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val actionPresenter: SelectActionPresenter,
    private val nodeListBuilder: NodeListBuilder?,
    private val notificationId: String?
) : Presenter<SelectProfileAction, SelectProfileViewState> {

    /** Internal state of the presenter */
    private val _state = MutableStateFlow(SelectProfileViewState())

    /** Exposes the state flow */
    override val stateFlow: StateFlow<SelectProfileViewState> = _state.asStateFlow()

    /** Current state of the presenter */
    private val state: SelectProfileViewState
        get() = _state.value

    /** Updates the presenter state */
    private fun updateState(newState: SelectProfileViewState) {
        _state.value = newState
    }

    /**
     * Handles actions dispatched to the presenter.
     */
    override suspend fun onAction(action: SelectProfileAction) {
        when (action) {
            is SelectProfileAction.Start -> {
                start()
            }

            SelectProfileAction.ShowActionFinished -> {
                updateState(state.copy(show = null))
            }

            is SelectProfileAction.SelectProfile -> {
                val profile = action.profile
                updateState(state.copy(isLoading = true))
                if (profile.isPinProtected) {
                    updateState(
                        state.copy(
                            isLoading = false,
                            show = SelectProfileViewState.Show.PersonalPin(profile)
                        )
                    )
                } else {
                    selectProfileValidated(profile)
                }
            }

            is SelectProfileAction.RememberProfile -> {
                rememberProfileUseCase.remember(action.remember)
                updateState(state.copy(rememberProfile = action.remember))
            }

            SelectProfileAction.PersonalPinCancelled -> {
                updateState(state.copy(isLoading = false, show = null))
            }

            is SelectProfileAction.ChangePersonalPin -> {
                changePersonalPin(action.pin, action.profile)
            }

            is SelectProfileAction.PersonalPinEntered -> {
                validatePersonalPin(action.pin, action.profile)
            }

            SelectProfileAction.NotificationHandled -> {
                updateState(state.copy(notificationNode = null))
            }

            SelectProfileAction.CreateProfile -> {
                onCreateProfile()
            }

            SelectProfileAction.ListAvatars -> {
                listAvatars()
            }

            is SelectProfileAction.ConfirmCreateProfile -> {
                onConfirmCreateProfile(action.avatar, action.name, action.hasAge, action.age)
            }

            is SelectProfileAction.SubscriberPinEntered -> {
                subscriberPinEntered(action.pin, action.profile)
            }

            SelectProfileAction.SubscriberPinCancelled -> {
                updateState(state.copy(show = null))
            }

            else -> {}
        }
    }

    /**
     * Starts the profile selection process by fetching the list of profiles.
     */
    private suspend fun start() {
        updateState(SelectProfileViewState(isLoading = true))
        val data = profileListUseCase.getProfileList().takeIf { it.isSuccess ?: false }?.data
        activeProfileUseCase.dropActiveProfile()
        if (data != null && data.profiles.isNotEmpty()) {
            val rememberProfile = if (data.profiles.size > 1) {
                try { rememberProfileUseCase.shouldRemember() } catch (e: Exception) { false }
            } else {
                // A single default profile without a personal PIN is always remembered
                (data.profiles[0].isDefault && !data.profiles[0].isPinProtected) ||
                    try { rememberProfileUseCase.shouldRemember() } catch (e: Exception) { false }
            }
            updateState(
                state.copy(
                    isLoading = false,
                    profiles = data.profiles,
                    selected = data.selected,
                    rememberProfile = rememberProfile
                )
            )
        } else {
            updateState(state.copy(isLoading = false, show = SelectProfileViewState.Show.Retry))
        }
    }

    /**
     * Activates the selected profile and handles a pending notification, if any.
     *
     * @param profile The profile to activate.
     */
    private suspend fun selectProfileValidated(profile: Profile) {
        updateState(state.copy(isLoading = true, show = null))
        val result = activeProfileUseCase.activateProfile(id = profile.id)
        if (result.isSuccess ?: false) {
            updateState(
                state.copy(
                    isLoading = false,
                    show = null,
                    navigation = SelectProfileViewState.ProfileNavigation.HOME
                )
            )

            val lastNotificationNode = notificationId?.let { id ->
                notificationsUseCase.getNotification(id)?.let {
                    NotificationNode(id, nodeListBuilder?.build(it.elements, false), it.message)
                }
            }
            lastNotificationNode?.let { pendingNotification ->
                val node = pendingNotification.node
                val dispatched = node != null && actionPresenter.selectNode(
                    liveOnly = false,
                    node = node,
                    origin = NotificationOrigin.OS
                )
                updateState(
                    if (dispatched) {
                        state.copy(notificationNode = pendingNotification)
                    } else {
                        state.copy(
                            navigation = SelectProfileViewState.ProfileNavigation.SETTINGS,
                            notificationNode = pendingNotification
                        )
                    }
                )
                notificationsUseCase.readNotification(pendingNotification.id)
            }
        } else {
            if (result.error == ProfileError.NOT_FOUND) {
                updateState(
                    state.copy(
                        isLoading = false,
                        show = SelectProfileViewState.Show.ProfileDeleted
                    )
                )
            } else {
                updateState(
                    state.copy(
                        isLoading = false,
                        show = SelectProfileViewState.Show.Error(SelectProfileViewState.ErrorType.PROFILE_NOT_FOUND)
                    )
                )
            }
        }
    }

    /**
     * Validates a Personal PIN for profile selection.
     *
     * @param pin The PIN entered by the subscriber.
     * @param profile The profile being validated
     */
    private suspend fun validatePersonalPin(pin: String, profile: Profile) {
        if (profile.personalPin == pin) {
            selectProfileValidated(profile)
        } else {
            updateState(state.copy(show = null))
            delay(100)
            updateState(
                state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.WrongPersonalPin(
                        // Invalid personal PIN
                        profile
                    )
                )
            )
        }
    }

    /**
     * Changes the Personal PIN for a profile.
     *
     * @param oldPin The PIN to set on the profile.
     * @param profile The profile whose PIN is updated.
     */
    private suspend fun changePersonalPin(oldPin: String, profile: Profile) {
        updateState(state.copy(isLoading = true, show = null))
        val updatedProfile = profile.copy(isPinProtected = true, personalPin = oldPin)
        val updateResult = updateProfile(updatedProfile)
        updateState(
            if (updateResult.isSuccess ?: false) {
                profileListUseCase.getCachedProfileList()?.let { profileList ->
                    state.copy(
                        isLoading = false,
                        show = SelectProfileViewState.Show.PersonalPinChanged,
                        profiles = profileList.profiles,
                        selected = profileList.selected
                    )
                } ?: state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.PersonalPinChanged
                )
            } else {
                state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.Error(SelectProfileViewState.ErrorType.UPDATE_PROFILE)
                )
            }
        )
    }

    /**
     * Handles processing of the subscriber pin to enable profile creation
     * or the reset of a personal PIN.
     *
     * @param pin The PIN entered by the subscriber
     * @param profile The profile whose personal PIN is reset, or null for profile creation
     */
    private suspend fun subscriberPinEntered(pin: String, profile: Profile?) {
        updateState(
            if (validateSubscriberPinUseCase.isPinValid(pin)) {
                profile?.let {
                    state.copy(show = SelectProfileViewState.Show.ResetPersonalPin(profile))
                } ?: openCreateProfile()
            } else {
                state.copy(show = SelectProfileViewState.Show.RetrySubscriberPin(profile))
            }
        )
    }

    /**
     * Opens the create profile dialog with the default avatar
     */
    private suspend fun openCreateProfile(): SelectProfileViewState {
        val avatars = getAvatarsUseCase.getAvatarCategories().data?.firstOrNull()?.avatars
        val defaultAvatar = avatars?.firstOrNull()
        return state.copy(
            isLoading = false,
            show = SelectProfileViewState.Show.CreateProfile(defaultAvatar)
        )
    }

    /**
     * Asks for the subscriber PIN if it is enabled, otherwise opens the create profile dialog
     */
    private suspend fun onCreateProfile() {
        updateState(state.copy(isLoading = true))
        updateState(
            getSubscriberUseCase.getSubscriber()?.subscriber?.takeIf { it.isPinEnabled ?: false }?.let {
                state.copy(isLoading = false, show = SelectProfileViewState.Show.SubscriberPin)
            } ?: openCreateProfile()
        )
    }

    /**
     * Gets the list of available avatar categories and the default avatar
     */
    private suspend fun listAvatars() {
        updateState(state.copy(isLoading = true))
        val categories = getAvatarsUseCase.getAvatarCategories()
        val default = getAvatarsUseCase.getDefaultAvatar()
        val avatars = categories.data
        updateState(
            if (categories?.isSuccess ?: false && default?.isSuccess ?: false) {
                state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.ShowAvatars(
                        avatars = avatars ?: emptyList(),
                        defaultAvatar = default.data
                    )
                )
            } else {
                state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.AvatarListError
                )
            }
        )
    }

    /**
     * Creates a new profile and navigates back to the profile selection
     * @param avatar The selected avatar
     * @param name The profile name
     * @param hasAge Whether the subscriber has selected an age range or not
     * @param age If the subscriber selects the age range, this defines which range
     */
    private suspend fun onConfirmCreateProfile(
        avatar: Avatar,
        name: String,
        hasAge: Boolean,
        age: Int
    ) {
        updateState(
            state.copy(
                isLoading = true,
                show = SelectProfileViewState.Show.ShowAvatars(emptyList(), null)
            )
        )
        val result = if (!hasAge) {
            createProfileUseCase.createProfile(name, avatar)
        } else {
            createProfileUseCase.createProfile(name, avatar, age)
        }
        updateState(
            if (result.isSuccess ?: false) {
                state.copy(
                    isLoading = false,
                    profiles = result.data?.profiles,
                    selected = result.data?.selected,
                    navigation = SelectProfileViewState.ProfileNavigation.SELECT
                )
            } else {
                state.copy(
                    isLoading = false,
                    show = SelectProfileViewState.Show.Error(
                        when (result.error) {
                            ProfileError.EMPTY_NAME -> SelectProfileViewState.ErrorType.EMPTY_NAME
                            ProfileError.INVALID_NAME -> SelectProfileViewState.ErrorType.INVALID_NAME
                            ProfileError.UNIQUE_NAME -> SelectProfileViewState.ErrorType.UNIQUE_NAME
                            else -> SelectProfileViewState.ErrorType.CREATE
                        }
                    )
                )
            }
        )
    }

    /**
     * Updates the profile and refreshes the profile list when the update conflicts.
     */
    private suspend fun updateProfile(profile: Profile): Result<ProfileError, Profile?> {
        val result = updateProfileUseCase.updateProfile(profile)
        if (result.error == ProfileError.CONFLICT) {
            profileListUseCase.getProfileList()?.let {
                if (it.isSuccess ?: false) {
                    it.data?.let { data ->
                        updateState(
                            state.copy(
                                profiles = data.profiles,
                                selected = data.selected
                            )
                        )
                    }
                }
            }
        }
        return result
    }
}
