package unnamed

import tv.mirada.iris.android.androidinterface.service.BootstrapService

/**
 * Bootstrap work on [service], chosen by [index]:
 * 0, nothing is cached: fetches the bootstrap;
 * 1, the cached bootstrap lacks the device type: fetches the bootstrap;
 * 2, a failed fetch is retried: fetches the bootstrap.
 */
class BootstrapRunnable(private val service: BootstrapService, private val index: Int) : Runnable {

    override fun run() {
        when (index) {
            0, 1, 2 -> service.refreshBootstrap()
            else -> throw IllegalArgumentException("Unknown runnable $index")
        }
    }
}
