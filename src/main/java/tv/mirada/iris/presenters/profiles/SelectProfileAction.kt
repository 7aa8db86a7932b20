package tv.mirada.iris.presenters.profiles

import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/**
 * What the profile selection screen asks of SelectProfilePresenter.
 */
sealed class SelectProfileAction {

    /** Loads the household's profiles. */
    object Start : SelectProfileAction()

    /** The screen has shown what SelectProfileViewState.show asked for. */
    object ShowActionFinished : SelectProfileAction()

    /** A profile was picked; one with a personal PIN asks for it first. */
    data class SelectProfile(val profile: Profile) : SelectProfileAction()

    /** The "remember profile" switch changed. */
    data class RememberProfile(val remember: Boolean) : SelectProfileAction()

    object PersonalPinCancelled : SelectProfileAction()

    /** Sets [pin] as the personal PIN of [profile]. */
    data class ChangePersonalPin(val pin: String, val profile: Profile) : SelectProfileAction()

    data class PersonalPinEntered(val pin: String, val profile: Profile) : SelectProfileAction()

    /** The pending notification was handled by the screen. */
    object NotificationHandled : SelectProfileAction()

    object CreateProfile : SelectProfileAction()

    object ListAvatars : SelectProfileAction()

    /** Creates a profile; [age] counts only when [hasAge]. */
    data class ConfirmCreateProfile(
        val avatar: Avatar,
        val name: String,
        val hasAge: Boolean,
        val age: Int
    ) : SelectProfileAction()

    /** The household PIN, for a profile's personal PIN reset, or null for a profile creation. */
    data class SubscriberPinEntered(val pin: String, val profile: Profile?) : SelectProfileAction()

    object SubscriberPinCancelled : SelectProfileAction()

    /** The screen moves on to home. */
    object HomeSelected : SelectProfileAction()
}
