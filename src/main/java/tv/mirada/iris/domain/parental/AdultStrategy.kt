package tv.mirada.iris.domain.parental

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.ProfileValidationStrategy

/**
 * Adult profiles: adult assets ask for the PIN when the profile allows adult content and are
 * disabled otherwise; other assets follow the profile's rating limit when its parental control
 * is on.
 */
class AdultStrategy(private val parentalControl: ParentalControlImpl) : ProfileValidationStrategy {

    override fun getAssetStatus(profile: Profile, blockable: ParentalControlBlockable): BlockingStatus =
        if (parentalControl.isAdult(blockable)) {
            if (profile.adultContentEnabled) BlockingStatus.ADULT else BlockingStatus.ADULT_DISABLED
        } else {
            parentalControl.getRatingStatus(profile, blockable)
        }
}
