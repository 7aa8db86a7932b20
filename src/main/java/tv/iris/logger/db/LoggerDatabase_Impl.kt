/*
 * Opens LoggerDatabase through Room, creating its one table, log_entry, and room_master_table on a
 * fresh file and checking on each open that the stored log_entry table still matches the expected
 * columns. Room drives the delegate below: createAllTables for a new file, onValidateSchema to
 * compare schemas, then onOpen, which keeps the database and starts invalidation tracking before
 * the registered callbacks run. The delegate shares mDatabase and mCallbacks with RoomDatabase.
 * clearAllTables empties log_entry in a transaction and then compacts the file, and logDao hands
 * out one shared LogDao_Impl.
 */
package tv.iris.logger.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import java.util.Arrays
import java.util.Collections

import tv.iris.logger.db.dao.LogDao
import tv.iris.logger.db.dao.LogDao_Impl

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class LoggerDatabase_Impl : LoggerDatabase() {
  /**
   * Built on the first logDao() call and reused after that; lazy's default mode is synchronized,
   * so threads racing on that first call still get the same instance.
   */
  private val _logDao: Lazy<LogDao> = lazy {
    LogDao_Impl(this)
  }


  /**
   * Delegate(1) matches version 1 on LoggerDatabase; the first hash is the one written into
   * room_master_table.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper
      = config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
    public override fun createAllTables(db: SupportSQLiteDatabase) {
      // AUTOINCREMENT makes SQLite hand out ids above any ever used, so ids of deleted rows are
      // not reused; id is the only primary key column.
      db.execSQL("CREATE TABLE IF NOT EXISTS `log_entry` (`tag` TEXT NOT NULL, `logLevel` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `processTid` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // OR REPLACE keeps a single row under the fixed id, so reopening or recreating writes over
      // the hash rather than adding a second row.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '32decd485fbaba4beca05066c63cc6f7')")
    }

    // Only log_entry is dropped here; then every registered callback gets onDestructiveMigration,
    // and none run when mCallbacks is null.
    public override fun dropAllTables(db: SupportSQLiteDatabase) {
      db.execSQL("DROP TABLE IF EXISTS `log_entry`")
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onDestructiveMigration(db)
        }
      }
    }

    public override fun onCreate(db: SupportSQLiteDatabase) {
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onCreate(db)
        }
      }
    }

    public override fun onOpen(db: SupportSQLiteDatabase) {
      // Assigned first, so the invalidation tracker set up next and the callbacks after it run
      // with the database already held.
      mDatabase = db
      internalInitInvalidationTracker(db)
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onOpen(db)
        }
      }
    }

    public override fun onPreMigrate(db: SupportSQLiteDatabase): Unit {
    }

    public override fun onPostMigrate(db: SupportSQLiteDatabase): Unit {
      // Removes any leftover FTS sync triggers; this schema declares no FTS tables.
      dropFtsSyncTriggers(db)
    }

    // Each Column is name, type, notNull, primary key position and default value.
    public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
      val _columnsLogEntry: MutableMap<String, Column> = HashMap<String, Column>(6)
      _columnsLogEntry.put("tag", Column("tag", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLogEntry.put("logLevel", Column("logLevel", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLogEntry.put("message", Column("message", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLogEntry.put("timestamp", Column("timestamp", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLogEntry.put("processTid", Column("processTid", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLogEntry.put("id", Column("id", "INTEGER", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysLogEntry: MutableSet<ForeignKey> = HashSet<ForeignKey>(0)
      val _indicesLogEntry: MutableSet<Index> = HashSet<Index>(0)
      val _infoLogEntry: TableInfo = TableInfo("log_entry", _columnsLogEntry, _foreignKeysLogEntry,
          _indicesLogEntry)
      // Reads the live table's columns, foreign keys and indices; any difference, such as message
      // allowing NULL, makes the result invalid and carries both descriptions.
      val _existingLogEntry: TableInfo = read(db, "log_entry")
      if (!_infoLogEntry.equals(_existingLogEntry)) {
        return RoomOpenHelper.ValidationResult(false, """
              |log_entry(tv.iris.logger.db.model.log_entry).
              | Expected:
              |""".trimMargin() + _infoLogEntry + """
              |
              | Found:
              |""".trimMargin() + _existingLogEntry)
      }
      return RoomOpenHelper.ValidationResult(true, null)
    }
  }, "32decd485fbaba4beca05066c63cc6f7", "cde0993c6a1124d8ed406bc1a2294738")).build())

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only log_entry is tracked; there are no shadow or view tables to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_entry")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `log_entry`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Runs in finally, so the checkpoint happens even when the delete fails; the cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = Arrays.asList()

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    // LogDao needs no type converters; its list is empty.
    _typeConvertersMap.put(LogDao::class.java, LogDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()

  /**
   * Every call returns the same DAO.
   */
  public override fun logDao(): LogDao = _logDao.value
}
