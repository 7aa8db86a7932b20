/*
 * Room database whose only entity is log_entry at schema version 1; Room generates the
 * implementation and the LogDao that logDao returns.
 */
package tv.iris.logger.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import tv.iris.logger.db.dao.LogDao;
import tv.iris.logger.db.model.log_entry;

@Database(entities = {log_entry.class}, version = 1)
public abstract class LoggerDatabase extends RoomDatabase {
    public abstract LogDao logDao();
}
