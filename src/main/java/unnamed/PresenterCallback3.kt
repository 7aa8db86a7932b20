package unnamed

/**
 * The answer to a location permission request made for a player presenter: whether the user
 * granted it. [action] runs when it was granted.
 */
class PresenterCallback3(private val action: Runnable?) : (Boolean) -> Unit {

    override fun invoke(granted: Boolean) {
        if (granted) action?.run()
    }
}
