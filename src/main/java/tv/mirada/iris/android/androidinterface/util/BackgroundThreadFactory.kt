package tv.mirada.iris.android.androidinterface.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes the daemon threads of the background executors, named "background-1", "background-2"...
 */
class BackgroundThreadFactory : ThreadFactory {

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "background-" + COUNT.incrementAndGet()).apply {
            isDaemon = true
            priority = Thread.NORM_PRIORITY - 1
        }

    private companion object {
        val COUNT = AtomicInteger()
    }
}
