package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.profiles.Profile
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.domain.profile.ActiveProfileUseCase

/**
 * Whether a purchase or an upgrade asks for the household PIN first: always on a minor's profile,
 * else as the subscriber set it (asked when unknown).
 */
class PurchasesPinRequiredUseCase(private val activeProfileUseCase: ActiveProfileUseCase) {

    fun isPinRequired(): Boolean {
        if (activeProfileUseCase.activeProfile?.type == Profile.Type.MINOR) {
            return true
        }
        return AndroidIrisInterface.userService?.currentUser?.subscriber?.purchaseNeedsPIN ?: true
    }
}
