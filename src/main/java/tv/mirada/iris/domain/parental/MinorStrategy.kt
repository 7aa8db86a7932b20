package tv.mirada.iris.domain.parental

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.PersonalChannelListsService
import tv.mirada.iris.android.androidinterface.service.ProfileValidationStrategy

/**
 * Minor profiles: adult assets are always disabled, and the rating limit always applies, whatever
 * the profile's parental control setting.
 */
class MinorStrategy(
    private val parentalControl: ParentalControlImpl,
    val personalChannels: PersonalChannelListsService?,
    val deviceRegisterMode: Boolean
) : ProfileValidationStrategy {

    override fun getAssetStatus(profile: Profile, blockable: ParentalControlBlockable): BlockingStatus =
        if (parentalControl.isAdult(blockable)) {
            BlockingStatus.ADULT_DISABLED
        } else {
            parentalControl.getRatingStatus(profile, blockable, always = true)
        }
}
