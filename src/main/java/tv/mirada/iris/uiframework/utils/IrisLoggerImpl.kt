package tv.mirada.iris.uiframework.utils

import android.util.Log
import tv.iris.logger.Logger
import tv.mirada.iris.android.androidinterface.util.IrisLogger

/**
 * Writes the interface layer's messages through the app's Logger, which puts them in logcat and in
 * the log store. Verbose and debug go out as debug, assert as error.
 */
class IrisLoggerImpl : IrisLogger {

    override fun println(priority: Int, tag: String, message: String) {
        val level = when {
            priority <= Log.DEBUG -> Logger.LogLevel.DEBUG
            priority == Log.INFO -> Logger.LogLevel.INFO
            priority == Log.WARN -> Logger.LogLevel.WARNING
            else -> Logger.LogLevel.ERROR
        }
        Logger.log(level, tag, message)
    }
}
