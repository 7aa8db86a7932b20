package tv.mirada.iris.android.androidinterface.service

import java.util.concurrent.ScheduledFuture

abstract class BackgroundTask : Runnable {
    /**
     * The scheduling service sets this to the wall-clock time at which the task was scheduled, not
     * the time of its last run.
     */
    var lastFireDateMillis: Long = 0

    private var delay = 0
    var initialDelay = 0

    var future: ScheduledFuture<*>? = null

    /**
     * Does nothing if the task was never scheduled.
     */
    internal fun cancel(interrupted: Boolean) {
        future?.cancel(interrupted)
    }

    override fun toString(): String {
        return "BackgroundTask@${hashCode()}{ lastFireDateMillis=$lastFireDateMillis, delay=${getDelay()}, initialDelay=$initialDelay}"
    }

    /**
     * Get the updated delay
     * @return updated delay (in seconds)
     */
    open fun getDelay(): Int {
        return delay
    }

    /**
     * Sets the updated delay
     * @param delay the delay (in seconds)
     */
    open fun setDelay(delay: Int) {
        this.delay = delay
    }
}
