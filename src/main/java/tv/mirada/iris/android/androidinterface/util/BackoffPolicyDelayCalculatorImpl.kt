package tv.mirada.iris.android.androidinterface.util

import java.util.concurrent.TimeUnit

/**
 * Hands out [intervals] in order, repeating the last one, for at most [retries] retries; after
 * that [nextDelay] gives -1. For example, retries 3 and intervals 5, 10, 25, 50 minutes give 5,
 * 10 and 25 minutes, then -1.
 */
class BackoffPolicyDelayCalculatorImpl(
    private val retries: Int,
    private val intervals: LongArray
) : BackoffPolicyDelayCalculator {

    private var count = 0

    /**
     * Delays that start at [initialDelaySeconds] and double on each retry: retries 3 and 2 s give
     * 2, 4 and 8 s.
     */
    constructor(retries: Int, initialDelaySeconds: Int) : this(
        retries,
        LongArray(retries) { TimeUnit.SECONDS.toMillis(initialDelaySeconds.toLong() shl it) }
    )

    /**
     * Five retries starting at 2 s: 2, 4, 8, 16 and 32 s.
     */
    constructor() : this(5, 2)

    @Synchronized
    override fun nextDelay(): Long {
        if (count >= retries || intervals.isEmpty()) {
            return -1
        }
        val delay = intervals[minOf(count, intervals.size - 1)]
        count++
        return delay
    }

    @Synchronized
    override fun retryCount(): Int = count

    @Synchronized
    override fun reset() {
        count = 0
    }
}
