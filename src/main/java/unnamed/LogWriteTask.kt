package unnamed

import android.util.Log

import tv.iris.logger.Logger
import tv.iris.logger.db.model.log_entry

/**
 * Writes one log line, with the time and process-thread id taken on the calling thread, to
 * logcat and to the log cache (which also writes to the log database when there is one).
 */
class LogWriteTask(
    private val tag: String?,
    private val level: Logger.LogLevel,
    private val message: String?,
    private val timestamp: Long,
    private val processTid: String
) : Runnable {

    override fun run() {
        val priority = when (level) {
            Logger.LogLevel.DEBUG -> Log.DEBUG
            Logger.LogLevel.INFO -> Log.INFO
            Logger.LogLevel.WARNING -> Log.WARN
            Logger.LogLevel.ERROR -> Log.ERROR
        }
        // A null tag or message is written as in Java string concatenation.
        val tagText = tag.toString()
        val messageText = message.toString()
        Log.println(priority, tagText, messageText)
        Logger.cacheLogDataAccess.insert(log_entry(tagText, level.code, messageText, timestamp, processTid))
    }
}
