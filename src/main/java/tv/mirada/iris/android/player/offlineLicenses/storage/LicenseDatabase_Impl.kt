/*
 * Implements the License database for Room: it builds the SQLite open helper whose callbacks
 * create, drop, open and validate the License table, and supplies the DAO, the invalidation
 * tracker and empty migration and converter metadata. Room calls createOpenHelper with its
 * configuration, and the RoomOpenHelper delegate then creates tables on a fresh file or checks the
 * stored identity and table shape on later opens. The DAO is built once and shared for the
 * database's lifetime. clearAllTables must run off the main thread and empties the table in a
 * transaction before reclaiming file space.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress("ClassName", "FunctionName", "UNCHECKED_CAST")
internal class LicenseDatabase_Impl : LicenseDatabase() {
  /**
   * Built on first request and reused afterwards, so every licenseDao call returns the same DAO
   * bound to this database.
   */
  private val _licenseDao: Lazy<LicenseDao> = lazy {
    LicenseDao_Impl(this)
  }

  override fun licenseDao(): LicenseDao = _licenseDao.value

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The delegate's version 1 must match the @Database version; RoomOpenHelper compares the two
    // hash strings passed after it with the stored identity to decide whether the schema still
    // matches.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // Column types follow the entity: String becomes TEXT, Long becomes INTEGER and ByteArray
        // becomes BLOB, all NOT NULL, with id as the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `License` (`id` TEXT NOT NULL, `last_usage` INTEGER NOT NULL, `key_set_id` BLOB NOT NULL, PRIMARY KEY(`id`))")
        // Room's bookkeeping table keeps one row, id 42, holding the schema identity hash that
        // later opens check.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd532eca9aa65b504e0d403615946e173')")
      }

      // Used on destructive migration: drops the License table, then tells each registered
      // callback.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `License`")
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onDestructiveMigration(db)
          }
        }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onCreate(db)
          }
        }
      }

      // Records the opened database and starts invalidation tracking before user callbacks run, so
      // they receive a ready database.
      override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Builds the expected table description from the entity and compares it with what SQLite
      // reports; on a mismatch Room receives a message listing both.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsLicense: MutableMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        // The fourth argument is the column's position in the primary key: 1 for id, 0 for the
        // columns outside it.
        _columnsLicense.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicense.put("last_usage", TableInfo.Column("last_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLicense.put("key_set_id", TableInfo.Column("key_set_id", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLicense: MutableSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesLicense: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoLicense: TableInfo = TableInfo("License", _columnsLicense, _foreignKeysLicense, _indicesLicense)
        val _existingLicense: TableInfo = TableInfo.read(db, "License")
        if (!_infoLicense.equals(_existingLicense)) {
          return RoomOpenHelper.ValidationResult(false, """
              |License(tv.mirada.iris.android.player.offlineLicenses.storage.License).
              | Expected:
              |""".trimMargin() + _infoLicense + """
              |
              | Found:
              |""".trimMargin() + _existingLicense)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "d532eca9aa65b504e0d403615946e173", "08a09b56ff675dbe7252c9a7d0d1372d")
    // The helper uses the context and file name from Room's configuration, and the factory in that
    // configuration decides which SQLite helper is built.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `License`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // The checkpoint and VACUUM run after the transaction ends, because SQLite cannot VACUUM
      // inside a transaction; the inTransaction check skips it while an outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only the License table is tracked, with no shadow or view tables, so observers hear about
    // changes to that one table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "License")
  }

  override fun getRequiredTypeConverters(): Map<Class<out Any>, List<Class<out Any>>> {
    val _typeConvertersMap: HashMap<Class<out Any>, List<Class<out Any>>> = HashMap<Class<out Any>, List<Class<out Any>>>()
    // The DAO needs no type converters, so its list is empty.
    _typeConvertersMap.put(LicenseDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Version 1 has no automatic migrations, so this list stays empty.
    val _autoMigrations: MutableList<Migration> = Arrays.asList()
    return _autoMigrations
  }
}
