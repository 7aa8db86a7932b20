package unnamed

/**
 * The callback that RetroGridHelper gives the UserFeaturesUseCase it builds; that check needs
 * nothing called back, so it does nothing.
 */
class UserFeaturesConfig : () -> Unit {

    override fun invoke() {
    }
}
