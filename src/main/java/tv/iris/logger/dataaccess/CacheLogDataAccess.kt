package tv.iris.logger.dataaccess

import java.util.concurrent.atomic.AtomicLong

import tv.iris.logger.LogsCache
import tv.iris.logger.db.LoggerDatabase
import tv.iris.logger.db.model.log_entry

/**
 * Keeps the latest log entries in memory, and also writes them to the database when there is one.
 * When the cache is over its size, the oldest entries are dropped from memory first.
 */
open class CacheLogDataAccess(database: LoggerDatabase?, private val cache: LogsCache) : LogDataAccess(database) {

    /**
     * Each entry gets the next key, so the cache keeps them in insertion order.
     */
    private val nextKey = AtomicLong()

    override fun insert(entry: log_entry) {
        cache.put(nextKey.getAndIncrement(), entry)
        super.insert(entry)
    }

    /**
     * The cached entries, oldest first.
     */
    override fun getAll(): List<log_entry> = cache.snapshot().values.toList()

    override fun deleteAll() {
        cache.evictAll()
        super.deleteAll()
    }
}
