package tv.mirada.iris.android.androidinterface.util

/**
 * Gives the delays, in milliseconds, between the retries of a failing operation.
 */
interface BackoffPolicyDelayCalculator {

    /**
     * The delay before the next retry, counting one more retry; negative once no retry is left.
     */
    fun nextDelay(): Long

    /**
     * Same as [nextDelay].
     */
    fun delay(): Long = nextDelay()

    /**
     * How many delays were handed out since the last [reset].
     */
    fun retryCount(): Int

    /**
     * Starts the sequence again, after a success.
     */
    fun reset()
}
