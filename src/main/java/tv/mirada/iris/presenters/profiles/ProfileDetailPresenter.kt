/*
 * Holds one Profile in a StateFlow. The view model sends actions through onAction, and other
 * callers use handleAction, which runs them in the presenter's own main-thread scope. Each edit
 * copies the current profile, saves it, and then publishes the saved or copied profile. A failed
 * save reloads the profile from a fresh list so the screen shows stored values. Deleting the
 * profile, or a reload that cannot find it, sets the state to null. A request for a rating limit
 * goes to the view through ratingRequests instead of the state.
 */
package tv.mirada.iris.presenters.profiles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import tv.mirada.iris.android.androidinterface.model.profiles.AvatarCategory
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ParentalRatingListProvider
import tv.mirada.iris.domain.GetExternalAppsUseCase
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.ValidateSubscriberPinUseCase
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.profile.DeleteProfileUseCase
import tv.mirada.iris.domain.profile.GetAvatarsUseCase
import tv.mirada.iris.domain.profile.GetProfileListUseCase
import tv.mirada.iris.domain.profile.ProfileStorage
import tv.mirada.iris.domain.profile.UpdateProfileUseCase
import tv.mirada.iris.presenters.Presenter

/**
 * Presenter of a profile's settings: shows one profile (the state is that profile, null until it
 * is loaded) and renames it.
 */
class ProfileDetailPresenter(
    private val updateProfileUseCase: UpdateProfileUseCase,
    private val deleteProfileUseCase: DeleteProfileUseCase,
    private val activeProfileUseCase: ActiveProfileUseCase,
    private val profileListUseCase: GetProfileListUseCase,
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val getExternalAppsUseCase: GetExternalAppsUseCase,
    private val validateSubscriberPinUseCase: ValidateSubscriberPinUseCase,
    private val userFeaturesUseCase: UserFeaturesUseCase,
    private val parentalRatingListProvider: ParentalRatingListProvider,
    private val profileStorage: ProfileStorage
) : Presenter<ProfileDetailAction, Profile?> {

    private val _state = MutableStateFlow<Profile?>(null)

    override val stateFlow: StateFlow<Profile?> = _state.asStateFlow()

    /** Asks the view for the profile's rating limit (the parental rating row was chosen). */
    val ratingRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * SupervisorJob keeps one failing launched action from cancelling the scope's other actions.
     * Main.immediate runs the action at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override suspend fun onAction(action: ProfileDetailAction) {
        when (action) {
            is ProfileDetailAction.StartView -> startView(action.profileId, action.refresh)
            is ProfileDetailAction.ChangeProfileName -> changeProfileName(action.name)
            // The flow keeps no replay, so a request emitted while no one collects is lost. One
            // extra slot lets emit return without waiting for a slow collector.
            ProfileDetailAction.ParentalRating -> ratingRequests.emit(Unit)
            is ProfileDetailAction.ChangeParentalRating -> updateProfile { it.copy(parentalRating = action.rating) }
            is ProfileDetailAction.CheckMinor -> _state.value?.let { startView(it.id, true) }
            ProfileDetailAction.DeleteProfile -> deleteProfile()
            is ProfileDetailAction.ChangeAvatar -> updateProfile { it.copy(avatar = action.avatar) }
            is ProfileDetailAction.ChangePersonalPin -> updateProfile { it.copy(personalPin = action.pin) }
            is ProfileDetailAction.ChangeType -> updateProfile { it.copy(type = action.type) }
            is ProfileDetailAction.ChangeHouseholdPinToPurchase -> updateProfile { it.copy(householdPinToPurchase = action.required) }
        }
    }

    /**
     * Runs [action] for a caller outside the view model (a settings row), on the main thread.
     */
    fun handleAction(action: ProfileDetailAction) {
        // Returns at once. Two launched actions can interleave at their suspension points, each
        // reading the state when it resumes.
        scope.launch { onAction(action) }
    }

    /** The avatars that the profile may take. */
    suspend fun avatarCategories(): List<AvatarCategory> = getAvatarsUseCase.getAvatarCategories().data.orEmpty()

    /**
     * Nothing happens when no profile is loaded. A failed delete leaves the profile shown.
     */
    private suspend fun deleteProfile() {
        val profile = _state.value ?: return
        if (deleteProfileUseCase.deleteProfile(profile.id).isSuccess()) {
            _state.value = null
        }
    }

    /** Saves the changed profile; a failure reloads the stored one. */
    private suspend fun updateProfile(change: (Profile) -> Profile) {
        // Nothing happens while no profile is loaded.
        val profile = _state.value ?: return
        val changed = change(profile)
        val result = updateProfileUseCase.updateProfile(changed)
        if (result.isSuccess()) {
            // A profile returned by the service wins over the local copy.
            _state.value = result.data ?: changed
        } else {
            // Reloads from the network so the screen drops the unsaved change.
            startView(profile.id, true)
        }
    }

    private suspend fun startView(profileId: String?, refresh: Boolean) {
        // With refresh the list comes from the network; otherwise the cached list is used first.
        val list = if (refresh) {
            profileListUseCase.getProfileList().data
        } else {
            profileListUseCase.getCachedProfileList() ?: profileListUseCase.getProfileList().data
        }
        // A null id takes the active profile whatever the list holds. Example: a refresh for id
        // "p2" whose list lacks it, or fails, sets the state to null.
        _state.value = if (profileId == null) {
            activeProfileUseCase.activeProfile
        } else {
            list?.profiles?.firstOrNull { it.id == profileId }
        }
    }

    /**
     * A name that the validator refuses, or one equal to the current name, is not sent. A
     * conflict reloads the profile so that the next change starts from the stored one.
     */
    private suspend fun changeProfileName(name: String) {
        val profile = _state.value ?: return
        // A null result from validate means the name is acceptable. An unchanged name saves a call
        // to the service.
        if (name == profile.name || ProfileInputValidator.validate(name) != null) {
            return
        }
        val result = updateProfileUseCase.updateProfile(profile.copy(name = name))
        if (result.isSuccess()) {
            // As in updateProfile, the service's profile wins and a failure reloads the stored
            // one.
            _state.value = result.data ?: profile.copy(name = name)
        } else {
            startView(profile.id, true)
        }
    }
}
