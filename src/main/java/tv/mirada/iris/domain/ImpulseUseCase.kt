package tv.mirada.iris.domain

/**
 * Tells whether impulse subscriptions (buying more, e.g. recording space, on the spot) are on for
 * the user.
 */
class ImpulseUseCase(private val userFeaturesUseCase: UserFeaturesUseCase) {

    fun isActive(): Boolean = userFeaturesUseCase.isImpulseSubscriptionEnabled()
}
