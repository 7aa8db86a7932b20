package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ParentalControlBlockable
import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.domain.parental.BlockingStatus

/**
 * The parental control rule of one profile type.
 */
interface ProfileValidationStrategy {

    /**
     * Whether [blockable] is blocked for [profile], and how.
     */
    fun getAssetStatus(profile: Profile, blockable: ParentalControlBlockable): BlockingStatus
}
