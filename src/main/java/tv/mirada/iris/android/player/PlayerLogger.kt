/*
 * Passes the player's log lines to the app's Logger, one level per method. warn and warning both
 * write at WARNING level. @JvmStatic lets Java code call them as static methods.
 */
package tv.mirada.iris.android.player

import tv.iris.logger.Logger

/**
 * The player's log, written through the app's Logger.
 */
object PlayerLogger {

    /**
     * log writes at info level, not at debug.
     */
    @JvmStatic
    fun log(tag: String, message: String) {
        Logger.info(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Logger.debug(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Logger.log(Logger.LogLevel.WARNING, tag, message)
    }

    @JvmStatic
    fun warning(tag: String, msg: String) {
        Logger.log(Logger.LogLevel.WARNING, tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Logger.error(tag, msg)
    }
}
