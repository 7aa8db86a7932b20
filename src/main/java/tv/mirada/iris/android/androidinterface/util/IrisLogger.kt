package tv.mirada.iris.android.androidinterface.util

import android.util.Log

/**
 * Logging for the interface layer. The app installs its own logger in [logger]; until one is
 * installed, messages are dropped.
 */
interface IrisLogger {

    /**
     * Writes one message. [priority] is one of android.util.Log's levels (DEBUG, WARN, ERROR).
     */
    fun println(priority: Int, tag: String, message: String)

    companion object {
        @JvmStatic
        var logger: IrisLogger? = null

        @JvmStatic
        fun d(tag: String, message: String) {
            logger?.println(Log.DEBUG, tag, message)
        }

        @JvmStatic
        fun debug(tag: String, message: String) {
            logger?.println(Log.DEBUG, tag, message)
        }

        @JvmStatic
        fun log(tag: String, message: String) {
            logger?.println(Log.DEBUG, tag, message)
        }

        @JvmStatic
        fun w(tag: String, message: String) {
            logger?.println(Log.WARN, tag, message)
        }

        @JvmStatic
        fun error(tag: String, message: String) {
            logger?.println(Log.ERROR, tag, message)
        }
    }
}
