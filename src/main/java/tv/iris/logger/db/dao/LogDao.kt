package tv.iris.logger.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import tv.iris.logger.db.model.log_entry

/**
 * Reads and writes the log_entry table of LoggerDatabase. Rows come back in insertion order.
 */
@Dao
interface LogDao {
    @Insert
    fun insert(entry: log_entry)

    @Query("SELECT * FROM log_entry ORDER BY rowid")
    fun getAll(): List<log_entry>

    @Query("DELETE FROM log_entry")
    fun deleteAll()
}
