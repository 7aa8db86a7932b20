/*
 * Implements ProfileDao for the Profile and ProfileConfig tables of the RoomDatabase passed to the
 * constructor. The constructor builds two insertion adapters and one shared delete statement, and
 * every later call reuses them. Each write (insertProfiles, insertConfig, deleteProfiles) runs in
 * its own transaction, which commits only if the statement finished without throwing. Each read
 * (getProfiles, getConfig) takes a pooled query, opens a cursor and maps rows to entities by
 * column name. Fields are bound in the same order they are read back, with Booleans as integers
 * and nullable fields as SQL NULL, and every method blocks its caller until the database work
 * ends.
 */
package tv.mirada.iris.database.profiles.dao

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

import java.lang.Class
import java.util.ArrayList

import tv.mirada.iris.database.profiles.entities.ProfileConfigEntity
import tv.mirada.iris.database.profiles.entities.ProfileEntity

/**
 * Expects a Profile table with the 18 columns named below and a ProfileConfig table with id and
 * value. getProfiles and getConfig throw if any of those names is absent from the query result.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ProfileDao_FakeIrisDatabase_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  /**
   * Every call goes through this handle: transactions for the writes, and the thread check and
   * query for the reads.
   */
  private val __db: RoomDatabase

  /**
   * Executes its INSERT once per ProfileEntity. It is built once here and reused by every
   * insertProfiles call.
   */
  private val __insertionAdapterOfProfileEntity: EntityInsertionAdapter<ProfileEntity>

  /**
   * The same kind of adapter for ProfileConfigEntity, used only by insertConfig.
   */
  private val __insertionAdapterOfProfileConfigEntity: EntityInsertionAdapter<ProfileConfigEntity>

  /**
   * Holds the DELETE for deleteProfiles, which acquires it before the delete and releases it
   * afterwards.
   */
  private val __preparedStmtOfDeleteProfiles: SharedSQLiteStatement
  /**
   * Assigns each private field once. The adapters and the delete statement compile their SQL on
   * first use, not here.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfProfileEntity = object : EntityInsertionAdapter<ProfileEntity>(__db) {
      // All 18 columns are listed, so a replacing row takes every value from the new entity, and
      // automatic never falls back to its DEFAULT 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Profile` (`id`,`avatar_id`,`image_link`,`audio_lang`,`name`,`last_modified`,`type`,`parental_rating`,`is_parental_control_enabled`,`subtitles_lang`,`is_purchase_pin_required`,`is_pin_required`,`pin_code`,`is_adult_content_enabled`,`is_new_app_blocking_enabled`,`blocked_apps`,`channel_preferences`,`automatic`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are numbered from 1 in the column order of the statement above. Booleans
      // are stored as 1 and 0.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ProfileEntity) {
        // id is non-null and bound without a check; it is the primary key that OR REPLACE matches
        // on.
        statement.bindString(1, entity.id)
        val _tmpAvatarId: String? = entity.avatarId
        // Each nullable field binds SQL NULL rather than a string, so getProfiles reads it back as
        // null.
        if (_tmpAvatarId == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpAvatarId)
        }
        val _tmpImageLink: String? = entity.imageLink
        if (_tmpImageLink == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpImageLink)
        }
        val _tmpAudioLang: String? = entity.audioLang
        if (_tmpAudioLang == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpAudioLang)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(5)
        } else {
          statement.bindString(5, _tmpName)
        }
        // last_modified and type are NOT NULL columns backed by non-null fields, so they need no
        // null branch.
        statement.bindString(6, entity.lastModified)
        statement.bindString(7, entity.type)
        val _tmpParentalRating: Int? = entity.parentalRating
        if (_tmpParentalRating == null) {
          statement.bindNull(8)
        } else {
          // Widened to Long for bindLong; a rating of 12 is stored as the integer 12.
          statement.bindLong(8, _tmpParentalRating.toLong())
        }
        // getProfiles maps any nonzero value back to true, so only 0 reads as false.
        val _tmp: Int = if (entity.isParentalControlEnabled) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpSubtitlesLang: String? = entity.subtitlesLang
        if (_tmpSubtitlesLang == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmpSubtitlesLang)
        }
        val _tmp_1: Int = if (entity.isPurchasePinRequired) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isPinRequired) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        val _tmpPinCode: String? = entity.pinCode
        if (_tmpPinCode == null) {
          statement.bindNull(13)
        } else {
          statement.bindString(13, _tmpPinCode)
        }
        val _tmp_3: Int = if (entity.isAdultContentEnabled) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.isNewAppBlockingEnabled) 1 else 0
        statement.bindLong(15, _tmp_4.toLong())
        val _tmpBlockedApps: String? = entity.blockedApps
        if (_tmpBlockedApps == null) {
          statement.bindNull(16)
        } else {
          statement.bindString(16, _tmpBlockedApps)
        }
        val _tmpChannelPreferences: String? = entity.channelPreferences
        if (_tmpChannelPreferences == null) {
          statement.bindNull(17)
        } else {
          statement.bindString(17, _tmpChannelPreferences)
        }
        val _tmp_5: Int = if (entity.automatic) 1 else 0
        // The last placeholder. A new column must be added to the INSERT text, the placeholder
        // list and this method together, keeping the indexes in step.
        statement.bindLong(18, _tmp_5.toLong())
      }
    }
    this.__insertionAdapterOfProfileConfigEntity = object :
        EntityInsertionAdapter<ProfileConfigEntity>(__db) {
      // OR REPLACE on an existing key overwrites its value; this is how ProfilesDatabase.setConfig
      // updates a setting.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ProfileConfig` (`id`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: ProfileConfigEntity) {
        statement.bindString(1, entity.id)
        val _tmpValue: String? = entity.value
        if (_tmpValue == null) {
          // A null value still writes a row with value NULL rather than removing the key, so
          // getConfig then finds a row whose value is null.
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpValue)
        }
      }
    }
    // Takes no arguments, so the same compiled DELETE can serve every call.
    this.__preparedStmtOfDeleteProfiles = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM Profile"
        return _query
      }
    }
  }

  /**
   * Rows go in list order, so when two entities in the list share an id, the later one is the row
   * kept. An empty list still opens and commits an empty transaction.
   */
  public override fun insertProfiles(profiles: List<ProfileEntity>) {
    // Throws when this thread carries the coroutine context of a suspending transaction that it
    // does not hold, instead of blocking on the database.
    __db.assertNotSuspendingTransaction()
    // One transaction for the whole list: observers see all the rows or none of them.
    __db.beginTransaction()
    try {
      __insertionAdapterOfProfileEntity.insert(profiles)
      // Skipped when insert throws; endTransaction then rolls back every row written by this call,
      // and the exception reaches the caller.
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Runs in its own transaction just like insertProfiles, even though it writes a single row.
   */
  public override fun insertConfig(config: ProfileConfigEntity) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfProfileConfigEntity.insert(config)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Removes every Profile row and leaves ProfileConfig untouched. ProfilesDatabase.clearProfiles
   * calls this.
   */
  public override fun deleteProfiles() {
    __db.assertNotSuspendingTransaction()
    // Acquired before the transaction begins, so the outer finally returns it even if
    // beginTransaction throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteProfiles.acquire()
    try {
      __db.beginTransaction()
      try {
        // The deleted-row count is returned and ignored; an empty table deletes 0 rows and still
        // commits.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // The compiled statement goes back to the pool for the next delete.
      __preparedStmtOfDeleteProfiles.release(_stmt)
    }
  }

  /**
   * Returns every Profile row in the order SQLite yields them, since the query has no ORDER BY. An
   * empty table gives an empty list.
   */
  public override fun getProfiles(): List<ProfileEntity> {
    val _sql: String = "SELECT * FROM Profile"
    // Pooled query object with 0 argument slots, released in the finally below.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    // false means the cursor is not copied into memory first; null means there is no cancellation
    // signal.
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // Looked up by name, so the column order of the table is irrelevant.
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfAvatarId: Int = getColumnIndexOrThrow(_cursor, "avatar_id")
      val _cursorIndexOfImageLink: Int = getColumnIndexOrThrow(_cursor, "image_link")
      val _cursorIndexOfAudioLang: Int = getColumnIndexOrThrow(_cursor, "audio_lang")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfLastModified: Int = getColumnIndexOrThrow(_cursor, "last_modified")
      val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfParentalRating: Int = getColumnIndexOrThrow(_cursor, "parental_rating")
      val _cursorIndexOfIsParentalControlEnabled: Int = getColumnIndexOrThrow(_cursor,
          "is_parental_control_enabled")
      val _cursorIndexOfSubtitlesLang: Int = getColumnIndexOrThrow(_cursor, "subtitles_lang")
      val _cursorIndexOfIsPurchasePinRequired: Int = getColumnIndexOrThrow(_cursor,
          "is_purchase_pin_required")
      val _cursorIndexOfIsPinRequired: Int = getColumnIndexOrThrow(_cursor, "is_pin_required")
      val _cursorIndexOfPinCode: Int = getColumnIndexOrThrow(_cursor, "pin_code")
      val _cursorIndexOfIsAdultContentEnabled: Int = getColumnIndexOrThrow(_cursor,
          "is_adult_content_enabled")
      val _cursorIndexOfIsNewAppBlockingEnabled: Int = getColumnIndexOrThrow(_cursor,
          "is_new_app_blocking_enabled")
      val _cursorIndexOfBlockedApps: Int = getColumnIndexOrThrow(_cursor, "blocked_apps")
      val _cursorIndexOfChannelPreferences: Int = getColumnIndexOrThrow(_cursor,
          "channel_preferences")
      // getColumnIndexOrThrow throws IllegalArgumentException for a missing name, so a table
      // without automatic fails the whole read, not just that field.
      val _cursorIndexOfAutomatic: Int = getColumnIndexOrThrow(_cursor, "automatic")
      // Presized to the row count; a table of 3 rows gives capacity 3.
      val _result: MutableList<ProfileEntity> = ArrayList<ProfileEntity>(_cursor.getCount())
      // The cursor starts before the first row; moveToNext returns false after the last row, and
      // at once on an empty table.
      while (_cursor.moveToNext()) {
        val _item: ProfileEntity
        val _tmpId: String
        // id, last_modified and type are read without an isNull check because the table declares
        // them NOT NULL.
        _tmpId = _cursor.getString(_cursorIndexOfId)
        val _tmpAvatarId: String?
        if (_cursor.isNull(_cursorIndexOfAvatarId)) {
          _tmpAvatarId = null
        } else {
          _tmpAvatarId = _cursor.getString(_cursorIndexOfAvatarId)
        }
        val _tmpImageLink: String?
        if (_cursor.isNull(_cursorIndexOfImageLink)) {
          _tmpImageLink = null
        } else {
          _tmpImageLink = _cursor.getString(_cursorIndexOfImageLink)
        }
        val _tmpAudioLang: String?
        if (_cursor.isNull(_cursorIndexOfAudioLang)) {
          _tmpAudioLang = null
        } else {
          _tmpAudioLang = _cursor.getString(_cursorIndexOfAudioLang)
        }
        val _tmpName: String?
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName)
        }
        val _tmpLastModified: String
        _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified)
        val _tmpType: String
        _tmpType = _cursor.getString(_cursorIndexOfType)
        // The isNull check keeps a missing rating (null) distinct from a stored rating of 0.
        val _tmpParentalRating: Int?
        if (_cursor.isNull(_cursorIndexOfParentalRating)) {
          _tmpParentalRating = null
        } else {
          _tmpParentalRating = _cursor.getInt(_cursorIndexOfParentalRating)
        }
        val _tmpIsParentalControlEnabled: Boolean
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsParentalControlEnabled)
        // Any nonzero integer is true: 1 and 2 both give true, and only 0 gives false.
        _tmpIsParentalControlEnabled = _tmp != 0
        val _tmpSubtitlesLang: String?
        if (_cursor.isNull(_cursorIndexOfSubtitlesLang)) {
          _tmpSubtitlesLang = null
        } else {
          _tmpSubtitlesLang = _cursor.getString(_cursorIndexOfSubtitlesLang)
        }
        val _tmpIsPurchasePinRequired: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPurchasePinRequired)
        _tmpIsPurchasePinRequired = _tmp_1 != 0
        val _tmpIsPinRequired: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinRequired)
        _tmpIsPinRequired = _tmp_2 != 0
        val _tmpPinCode: String?
        if (_cursor.isNull(_cursorIndexOfPinCode)) {
          _tmpPinCode = null
        } else {
          _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode)
        }
        val _tmpIsAdultContentEnabled: Boolean
        val _tmp_3: Int
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAdultContentEnabled)
        _tmpIsAdultContentEnabled = _tmp_3 != 0
        val _tmpIsNewAppBlockingEnabled: Boolean
        val _tmp_4: Int
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsNewAppBlockingEnabled)
        _tmpIsNewAppBlockingEnabled = _tmp_4 != 0
        val _tmpBlockedApps: String?
        if (_cursor.isNull(_cursorIndexOfBlockedApps)) {
          _tmpBlockedApps = null
        } else {
          _tmpBlockedApps = _cursor.getString(_cursorIndexOfBlockedApps)
        }
        val _tmpChannelPreferences: String?
        if (_cursor.isNull(_cursorIndexOfChannelPreferences)) {
          _tmpChannelPreferences = null
        } else {
          _tmpChannelPreferences = _cursor.getString(_cursorIndexOfChannelPreferences)
        }
        val _tmpAutomatic: Boolean
        val _tmp_5: Int
        _tmp_5 = _cursor.getInt(_cursorIndexOfAutomatic)
        _tmpAutomatic = _tmp_5 != 0
        // The arguments are positional and must follow the order of ProfileEntity's constructor
        // parameters.
        _item =
            ProfileEntity(_tmpId,_tmpAvatarId,_tmpImageLink,_tmpAudioLang,_tmpName,_tmpLastModified,_tmpType,_tmpParentalRating,_tmpIsParentalControlEnabled,_tmpSubtitlesLang,_tmpIsPurchasePinRequired,_tmpIsPinRequired,_tmpPinCode,_tmpIsAdultContentEnabled,_tmpIsNewAppBlockingEnabled,_tmpBlockedApps,_tmpChannelPreferences,_tmpAutomatic)
        _result.add(_item)
      }
      return _result
    } finally {
      // Both run even if mapping a row throws; the cursor is closed before the query object goes
      // back to the pool.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Looks up a single ProfileConfig row by its id.
   */
  public override fun getConfig(id: String): ProfileConfigEntity? {
    val _sql: String = "SELECT * FROM ProfileConfig WHERE id = ?"
    // One argument slot. The id is bound at index 1 rather than placed in the SQL text, so any
    // characters in it are matched literally.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfValue: Int = getColumnIndexOrThrow(_cursor, "value")
      // An unknown id returns null.
      val _result: ProfileConfigEntity?
      if (_cursor.moveToFirst()) {
        val _tmpId: String
        // Only the first matching row is read; any further rows are left on the cursor.
        _tmpId = _cursor.getString(_cursorIndexOfId)
        val _tmpValue: String?
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue)
        }
        // A stored NULL value yields an entity whose value is null. ProfilesDatabase.getConfig
        // reports that as null, the same as when no row exists.
        _result = ProfileConfigEntity(_tmpId,_tmpValue)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Freed on every path, including when no row matched.
      _cursor.close()
      _statement.release()
    }
  }

  public companion object {
    /**
     * Returns an empty list because no type converters are needed: every field is stored directly
     * as TEXT or INTEGER.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
