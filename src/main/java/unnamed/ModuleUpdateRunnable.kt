package unnamed

import tv.mirada.iris.android.androidinterface.service.UserService

/**
 * Refreshes part of the logged-in user after its polling module changed: [index] 0 the user data
 * (USER_DATA), 1 the subscriber settings (SUBSCRIBER_SETTINGS).
 */
class ModuleUpdateRunnable(
    private val service: UserService,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> service.refreshUser()
            1 -> service.refreshSubscriber()
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
