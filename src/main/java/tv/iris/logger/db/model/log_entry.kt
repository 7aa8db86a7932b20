package tv.iris.logger.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One log line in the log_entry table of LoggerDatabase. logLevel holds the one-letter code of
 * Logger.LogLevel; processTid is "pid-tid". The id is given by the database on insert (0 before).
 */
@Entity(tableName = "log_entry")
class log_entry(
    @JvmField
    @ColumnInfo(name = "tag")
    val tag: String,
    @JvmField
    @ColumnInfo(name = "logLevel")
    val logLevel: String,
    @JvmField
    @ColumnInfo(name = "message")
    val message: String,
    @JvmField
    @ColumnInfo(name = "timestamp")
    val timestamp: Long,
    @JvmField
    @ColumnInfo(name = "processTid")
    val processTid: String
) {
    @JvmField
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0
}
