package tv.iris.logger.dataaccess

import tv.iris.logger.db.LoggerDatabase
import tv.iris.logger.db.model.log_entry

/**
 * Writes log entries to LoggerDatabase and reads them back. Without a database every write is
 * dropped and every read is empty.
 */
open class LogDataAccess(private val database: LoggerDatabase?) {

    open fun insert(entry: log_entry) {
        database?.logDao()?.insert(entry)
    }

    /**
     * The stored entries, oldest first.
     */
    open fun getAll(): List<log_entry> = database?.logDao()?.getAll() ?: emptyList()

    open fun deleteAll() {
        database?.logDao()?.deleteAll()
    }
}
