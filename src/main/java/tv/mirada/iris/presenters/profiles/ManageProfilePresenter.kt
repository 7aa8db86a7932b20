/*
 * Turns actions into a new SelectProfileViewState, always built by copying the current one and
 * published through a StateFlow. The show field carries one dialog or screen at a time, and
 * ShowActionFinished or SubscriberPinCancelled clears it. Creating a profile follows a fixed
 * order. CreateProfile leads to the PIN prompt, when the subscriber has a PIN, or straight to the
 * creation form. A valid SubscriberPinEntered opens the form. ConfirmCreateProfile then creates
 * the profile and replaces the list or shows an error.
 */
package tv.mirada.iris.presenters.profiles

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import tv.mirada.iris.android.androidinterface.comms.profile.ProfileError
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.profile.CreateProfileUseCase
import tv.mirada.iris.domain.profile.GetAvatarsUseCase
import tv.mirada.iris.domain.profile.GetProfileListUseCase
import tv.mirada.iris.domain.user.GetSubscriberUseCase
import tv.mirada.iris.presenters.Presenter

/**
 * Presenter of the profile management list in the settings: the household's profiles with the
 * active one selected, and the creation of a profile (behind the household PIN when the
 * subscriber has it enabled). It shares the view state and actions of the profile selection.
 */
class ManageProfilePresenter(
    private val profileListUseCase: GetProfileListUseCase,
    private val createProfileUseCase: CreateProfileUseCase,
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val validateSubscriberPinUseCase: ValidateSubscriberPinUseCase,
    private val getSubscriberUseCase: GetSubscriberUseCase,
    private val activeProfileUseCase: ActiveProfileUseCase
) : Presenter<SelectProfileAction, SelectProfileViewState> {

    private val _state = MutableStateFlow(SelectProfileViewState())

    override val stateFlow: StateFlow<SelectProfileViewState> = _state.asStateFlow()

    /**
     * Every write publishes to collectors. A copy made after a suspending call starts from the
     * state at that moment, not the state when the action began.
     */
    private var state: SelectProfileViewState
        get() = _state.value
        set(value) {
            _state.value = value
        }

    override suspend fun onAction(action: SelectProfileAction) {
        when (action) {
            SelectProfileAction.Start -> start()
            SelectProfileAction.ShowActionFinished,
            SelectProfileAction.SubscriberPinCancelled -> state = state.copy(show = null)
            SelectProfileAction.CreateProfile -> {
                // A missing subscriber or a missing flag counts as no PIN, so the form opens
                // directly.
                val pinEnabled = getSubscriberUseCase.getSubscriber()?.subscriber?.isPinEnabled ?: false
                state = if (pinEnabled) {
                    state.copy(show = SelectProfileViewState.Show.SubscriberPin)
                } else {
                    openCreateProfile()
                }
            }
            is SelectProfileAction.SubscriberPinEntered -> {
                state = if (validateSubscriberPinUseCase.isPinValid(action.pin)) {
                    openCreateProfile()
                } else {
                    // A wrong PIN keeps asking for it, with no message attached.
                    state.copy(show = SelectProfileViewState.Show.RetrySubscriberPin(null))
                }
            }
            is SelectProfileAction.ConfirmCreateProfile -> confirmCreateProfile(action)
            else -> {}
        }
    }

    private suspend fun start() {
        // Starts from a fresh default state, dropping earlier profiles, selection and any pending
        // dialog.
        state = SelectProfileViewState(isLoading = true)
        val list = profileListUseCase.getProfileList().data
        // A failed load shows Retry and leaves the list empty.
        state = if (list != null) {
            state.copy(isLoading = false, profiles = list.profiles, selected = activeProfileUseCase.activeProfile)
        } else {
            state.copy(isLoading = false, show = SelectProfileViewState.Show.Retry)
        }
    }

    /**
     * Returns the new state instead of setting it, so that each caller assigns it in one step. The
     * avatar is null when the default one cannot be read.
     */
    private suspend fun openCreateProfile(): SelectProfileViewState {
        val defaultAvatar = getAvatarsUseCase.getDefaultAvatar().data
        return state.copy(show = SelectProfileViewState.Show.CreateProfile(defaultAvatar))
    }

    private suspend fun confirmCreateProfile(action: SelectProfileAction.ConfirmCreateProfile) {
        // Closes the form and shows loading before the suspending create call.
        state = state.copy(isLoading = true, show = null)
        val result = if (action.hasAge) {
            createProfileUseCase.createProfile(action.name, action.avatar, action.age)
        } else {
            createProfileUseCase.createProfile(action.name, action.avatar)
        }
        val list = result.data
        // Success needs both a success result and a returned list. A success without a list falls
        // to the CREATE error.
        state = if (result.isSuccess() && list != null) {
            state.copy(isLoading = false, profiles = list.profiles, selected = activeProfileUseCase.activeProfile)
        } else {
            state.copy(
                isLoading = false,
                show = SelectProfileViewState.Show.Error(
                    when (result.error) {
                        // Any other error, including none, becomes the generic CREATE error.
                        ProfileError.EMPTY_NAME -> SelectProfileViewState.ErrorType.EMPTY_NAME
                        ProfileError.INVALID_NAME -> SelectProfileViewState.ErrorType.INVALID_NAME
                        ProfileError.UNIQUE_NAME -> SelectProfileViewState.ErrorType.UNIQUE_NAME
                        else -> SelectProfileViewState.ErrorType.CREATE
                    }
                )
            )
        }
    }
}
