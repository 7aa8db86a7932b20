/*
 * Answers feature checks by looking for a named string in the current user's feature list. With no
 * user or no feature list, the given default applies, which is false except for impulse
 * subscription. Impulse subscription defaults to true and also requires impulseAllowed.
 */
package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.service.UserService

data class UserFeaturesUseCase(val userService: UserService,
                               val enabled: Boolean,
                               private val impulseAllowed: Boolean,
                               private val callback: () -> Unit) {

    fun isCatchupAvailable() = hasFeature("CATCHUP_AVAILABLE")

    fun isHospitalityEnabled() = hasFeature("HOSPITALITY_ENABLED")

    fun isImpulseSubscriptionEnabled() = hasFeature("IMPULSE_SUBSCRIPTION", true) && impulseAllowed

    fun isNpvrAvailable() = hasFeature("NPVR_AVAILABLE")

    fun isFavoritesDisabled() = hasFeature("FAVORITES_DISABLED")

    fun hasFeature(feature: String, default_value :Boolean = false) = userService.currentUser?.features?.contains(feature)?:default_value
}
