package tv.mirada.iris.presenters.profiles

import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.AvatarCategory
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.presenters.hintnotification.NotificationNode

/**
 * What the profile selection screen shows: the profiles and the selected one, whether the choice
 * is remembered, a dialog or message to show ([show]), a notification still to open and where to
 * go next ([navigation]).
 */
data class SelectProfileViewState(
    val isLoading: Boolean = false,
    val profiles: List<Profile>? = null,
    val selected: Profile? = null,
    val rememberProfile: Boolean = false,
    val show: Show? = null,
    val notificationNode: NotificationNode? = null,
    val navigation: ProfileNavigation? = null
) {

    sealed class Show {
        /** Asks for the personal PIN of [profile]. */
        data class PersonalPin(val profile: Profile) : Show()

        /** The wrong personal PIN was entered for [profile]. */
        data class WrongPersonalPin(val profile: Profile) : Show()

        /** Asks for a new personal PIN of [profile]. */
        data class ResetPersonalPin(val profile: Profile) : Show()

        object PersonalPinChanged : Show()

        /** Asks for the household PIN. */
        object SubscriberPin : Show()

        /** The household PIN was wrong; [profile] as in SelectProfileAction.SubscriberPinEntered. */
        data class RetrySubscriberPin(val profile: Profile?) : Show()

        /** Opens the profile creation with [avatar] preset. */
        data class CreateProfile(val avatar: Avatar?) : Show()

        data class ShowAvatars(val avatars: List<AvatarCategory>, val defaultAvatar: Avatar?) : Show()

        object AvatarListError : Show()

        /** The profile list could not be loaded. */
        object Retry : Show()

        /** The selected profile no longer exists. */
        object ProfileDeleted : Show()

        data class Error(val errorType: ErrorType) : Show()
    }

    enum class ErrorType {
        PROFILE_NOT_FOUND,
        UPDATE_PROFILE,
        EMPTY_NAME,
        INVALID_NAME,
        UNIQUE_NAME,
        CREATE
    }

    enum class ProfileNavigation {
        /** The profile is active: on to home. */
        HOME,
        /** On to the settings (a notification that could not be opened). */
        SETTINGS,
        /** Back to the profile selection. */
        SELECT,
        /** Out to the log-in. */
        LOGOUT,
        /** On to the creation of a new profile (name and avatar chosen). */
        CREATE_PROFILE
    }
}
