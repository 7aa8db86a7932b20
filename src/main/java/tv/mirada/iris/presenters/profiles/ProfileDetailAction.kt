package tv.mirada.iris.presenters.profiles

import tv.mirada.iris.android.androidinterface.model.profiles.Avatar
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

/**
 * What a profile's settings screen asks of ProfileDetailPresenter.
 */
sealed class ProfileDetailAction {

    /** Shows the profile with [profileId] (the active one when null); [refresh] reloads the list first. */
    data class StartView(val profileId: String?, val refresh: Boolean) : ProfileDetailAction()

    /** Renames the profile shown. */
    data class ChangeProfileName(val name: String) : ProfileDetailAction()

    /** The parental rating row was chosen: the user is asked for the profile's rating limit. */
    object ParentalRating : ProfileDetailAction()

    /** Gives the profile shown the rating limit [rating]. */
    data class ChangeParentalRating(val rating: Int) : ProfileDetailAction()

    /** The blocked-channels row was chosen: the profile (and whether it is a minor) is read again. */
    class CheckMinor : ProfileDetailAction()

    /** Deletes the profile shown. */
    object DeleteProfile : ProfileDetailAction()

    /** Gives the profile shown the [avatar]. */
    data class ChangeAvatar(val avatar: Avatar) : ProfileDetailAction()

    /** Sets the personal PIN of the profile shown. */
    data class ChangePersonalPin(val pin: String) : ProfileDetailAction()

    /** Makes the profile shown a minor's or an adult's. */
    data class ChangeType(val type: Profile.Type) : ProfileDetailAction()

    /** Whether the profile shown needs the household PIN to purchase. */
    data class ChangeHouseholdPinToPurchase(val required: Boolean) : ProfileDetailAction()
}
