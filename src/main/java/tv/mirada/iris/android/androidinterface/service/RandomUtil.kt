package tv.mirada.iris.android.androidinterface.service

import java.util.Random

/**
 * Random delays, so that many devices do not call the platform at the same moment.
 */
class RandomUtil {

    companion object {
        private val random = Random()

        /**
         * A value from 0 to [bound] - 1; 0 when [bound] is not positive.
         */
        @JvmStatic
        fun nextInt(bound: Int): Int = if (bound > 0) random.nextInt(bound) else 0

        /**
         * A random delay in seconds, from 0 to [maxSeconds] - 1.
         */
        @JvmStatic
        fun randomDelay(maxSeconds: Int): Int = nextInt(maxSeconds)
    }
}
