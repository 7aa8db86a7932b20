/*
 * Implements FakeIrisDatabase for Room by building the SQLite open helper, creating and checking
 * the Profile and ProfileConfig tables, and handing out one ProfileDao. When the helper opens a
 * file, RoomOpenHelper calls the delegate below. A new file goes through createAllTables; a file
 * at another version goes through migrations, or dropAllTables then createAllTables.
 * onValidateSchema then checks the result, and onOpen runs last to store the connection and start
 * the invalidation tracker. The tracker watches both tables so observers hear about writes,
 * including the deletes made by clearAllTables. The delegate reports version 1 and no automatic
 * migrations are supplied.
 */
package tv.mirada.iris.database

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

import tv.mirada.iris.database.profiles.dao.ProfileDao
import tv.mirada.iris.database.profiles.dao.ProfileDao_FakeIrisDatabase_Impl

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class FakeIrisDatabase_Impl : FakeIrisDatabase() {
  /**
   * The DAO is built on first access and the same instance is returned afterwards; it receives
   * this database to run its queries against.
   */
  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDao_FakeIrisDatabase_Impl(this)
  }


  /**
   * Wraps the delegate in a RoomOpenHelper and builds the platform helper from the config's
   * factory, context and file name; the two hash strings let RoomOpenHelper compare the identity
   * recorded in the file with this schema.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper
      = config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
    // Runs for a fresh file or after dropAllTables; the row with id 42 in room_master_table stores
    // the schema identity that later opens compare against.
    public override fun createAllTables(db: SupportSQLiteDatabase) {
      // Column types, NOT NULL flags and the DEFAULT 0 on automatic must agree exactly with the
      // expected columns built in onValidateSchema, or validation fails right after creation.
      db.execSQL("CREATE TABLE IF NOT EXISTS `Profile` (`id` TEXT NOT NULL, `avatar_id` TEXT, `image_link` TEXT, `audio_lang` TEXT, `name` TEXT, `last_modified` TEXT NOT NULL, `type` TEXT NOT NULL, `parental_rating` INTEGER, `is_parental_control_enabled` INTEGER NOT NULL, `subtitles_lang` TEXT, `is_purchase_pin_required` INTEGER NOT NULL, `is_pin_required` INTEGER NOT NULL, `pin_code` TEXT, `is_adult_content_enabled` INTEGER NOT NULL, `is_new_app_blocking_enabled` INTEGER NOT NULL, `blocked_apps` TEXT, `channel_preferences` TEXT, `automatic` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
      db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileConfig` (`id` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`id`))")
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd449f96d3790bb7269916ffce69bc04')")
    }

    // Runs when a version change has no migration path and destructive fallback is used; both
    // tables are dropped first, then each registered callback is told of the destructive
    // migration.
    public override fun dropAllTables(db: SupportSQLiteDatabase) {
      db.execSQL("DROP TABLE IF EXISTS `Profile`")
      db.execSQL("DROP TABLE IF EXISTS `ProfileConfig`")
      // mCallbacks is null when no callbacks were registered, in which case nothing is notified.
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onDestructiveMigration(db)
        }
      }
    }

    // Runs after createAllTables on a new file, letting each registered callback act on the empty
    // tables.
    public override fun onCreate(db: SupportSQLiteDatabase) {
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onCreate(db)
        }
      }
    }

    public override fun onOpen(db: SupportSQLiteDatabase) {
      // The connection is stored before the tracker is initialised because the tracker works
      // through this database; callbacks run last so they see a fully opened database.
      mDatabase = db
      internalInitInvalidationTracker(db)
      val _callbackList: List<RoomDatabase.Callback>? = mCallbacks
      if (_callbackList != null) {
        for (_callback: RoomDatabase.Callback in _callbackList) {
          _callback.onOpen(db)
        }
      }
    }

    // Nothing needs to run before migrations for this schema.
    public override fun onPreMigrate(db: SupportSQLiteDatabase): Unit {
    }

    public override fun onPostMigrate(db: SupportSQLiteDatabase): Unit {
      // Drops any triggers Room uses to keep full-text-search tables in sync; neither table here
      // is a full-text table.
      dropFtsSyncTriggers(db)
    }

    // Builds the expected TableInfo of each table from the entity definitions, reads the actual
    // one from the file, and returns a failed result holding both descriptions at the first
    // mismatch, which stops the open; Profile is checked before ProfileConfig.
    public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
      val _columnsProfile: MutableMap<String, Column> = HashMap<String, Column>(18)
      // Arguments are name, type affinity, not-null, position in the primary key (1 for the first
      // key column, 0 for none), default value and origin; id is thus the only key column.
      _columnsProfile.put("id", Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("avatar_id", Column("avatar_id", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("image_link", Column("image_link", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("audio_lang", Column("audio_lang", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("name", Column("name", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("last_modified", Column("last_modified", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("type", Column("type", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("parental_rating", Column("parental_rating", "INTEGER", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("is_parental_control_enabled", Column("is_parental_control_enabled",
          "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("subtitles_lang", Column("subtitles_lang", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("is_purchase_pin_required", Column("is_purchase_pin_required", "INTEGER",
          true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("is_pin_required", Column("is_pin_required", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("pin_code", Column("pin_code", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("is_adult_content_enabled", Column("is_adult_content_enabled", "INTEGER",
          true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("is_new_app_blocking_enabled", Column("is_new_app_blocking_enabled",
          "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("blocked_apps", Column("blocked_apps", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfile.put("channel_preferences", Column("channel_preferences", "TEXT", false, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      // automatic is the one column with a default, "0", matching DEFAULT 0 in createAllTables; an
      // existing column without that default fails the comparison.
      _columnsProfile.put("automatic", Column("automatic", "INTEGER", true, 0, "0",
          TableInfo.CREATED_FROM_ENTITY))
      // Profile declares no foreign keys or indices, so both expected sets are empty.
      val _foreignKeysProfile: MutableSet<ForeignKey> = HashSet<ForeignKey>(0)
      val _indicesProfile: MutableSet<Index> = HashSet<Index>(0)
      val _infoProfile: TableInfo = TableInfo("Profile", _columnsProfile, _foreignKeysProfile,
          _indicesProfile)
      val _existingProfile: TableInfo = read(db, "Profile")
      if (!_infoProfile.equals(_existingProfile)) {
        return RoomOpenHelper.ValidationResult(false, """
              |Profile(tv.mirada.iris.database.profiles.entities.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfile + """
              |
              | Found:
              |""".trimMargin() + _existingProfile)
      }
      // Two columns: id as the only primary key column and a nullable value.
      val _columnsProfileConfig: MutableMap<String, Column> = HashMap<String, Column>(2)
      _columnsProfileConfig.put("id", Column("id", "TEXT", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsProfileConfig.put("value", Column("value", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysProfileConfig: MutableSet<ForeignKey> = HashSet<ForeignKey>(0)
      val _indicesProfileConfig: MutableSet<Index> = HashSet<Index>(0)
      val _infoProfileConfig: TableInfo = TableInfo("ProfileConfig", _columnsProfileConfig,
          _foreignKeysProfileConfig, _indicesProfileConfig)
      val _existingProfileConfig: TableInfo = read(db, "ProfileConfig")
      if (!_infoProfileConfig.equals(_existingProfileConfig)) {
        return RoomOpenHelper.ValidationResult(false, """
              |ProfileConfig(tv.mirada.iris.database.profiles.entities.ProfileConfigEntity).
              | Expected:
              |""".trimMargin() + _infoProfileConfig + """
              |
              | Found:
              |""".trimMargin() + _existingProfileConfig)
      }
      // Both tables match, so the open proceeds.
      return RoomOpenHelper.ValidationResult(true, null)
    }
  }, "dd449f96d3790bb7269916ffce69bc04", "63fbdceaf15f1655bd073946a521c49b")).build())

  /**
   * No shadow tables or views exist; the tracker watches Profile and ProfileConfig so writes to
   * either notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Profile", "ProfileConfig")
  }

  /**
   * Deletes every row of both tables in one transaction; assertNotMainThread throws on the main
   * thread unless main-thread queries are allowed.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `Profile`")
      _db.execSQL("DELETE FROM `ProfileConfig`")
      super.setTransactionSuccessful()
    } finally {
      // After the transaction ends, a full WAL checkpoint moves the changes into the main file and
      // VACUUM shrinks it; VACUUM cannot run inside a transaction, so it is skipped while a
      // caller's outer transaction is still open.
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Version 1 has no automatic migrations, so the list is empty.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = Arrays.asList()

  /**
   * ProfileDao is registered with an empty list because it needs no type converters.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(ProfileDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()

  /**
   * Each access returns the single lazily built DAO.
   */
  public override val profileDao: ProfileDao
    get() = _profileDao.value
}
