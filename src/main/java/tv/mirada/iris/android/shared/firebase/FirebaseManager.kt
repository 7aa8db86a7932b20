// Outside-service stand-in: no crash reporting service here; what it is given is written to the log.
package tv.mirada.iris.android.shared.firebase

import tv.iris.logger.Logger

/**
 * Reports errors that the app handles but wants to know about.
 */
class FirebaseManager private constructor() {

    /**
     * Logs [e] as an error, with its stack trace.
     */
    fun logException(e: Throwable) {
        Logger.error(TAG, e.stackTraceToString())
    }

    companion object {
        private const val TAG = "FirebaseManager"

        private val instance = FirebaseManager()

        @JvmStatic
        fun getInstance(): FirebaseManager = instance
    }
}
