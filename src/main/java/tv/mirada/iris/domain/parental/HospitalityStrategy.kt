package tv.mirada.iris.domain.parental

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.PersonalChannelListsService
import tv.mirada.iris.android.androidinterface.service.ProfileValidationStrategy

/**
 * Hospitality and legacy profiles: adult assets are disabled; other assets follow the profile's
 * rating limit when its parental control is on.
 */
class HospitalityStrategy(
    private val parentalControl: ParentalControlImpl,
    val personalChannels: PersonalChannelListsService?
) : ProfileValidationStrategy {

    override fun getAssetStatus(profile: Profile, blockable: ParentalControlBlockable): BlockingStatus =
        if (parentalControl.isAdult(blockable)) {
            BlockingStatus.ADULT_DISABLED
        } else {
            parentalControl.getRatingStatus(profile, blockable)
        }
}
