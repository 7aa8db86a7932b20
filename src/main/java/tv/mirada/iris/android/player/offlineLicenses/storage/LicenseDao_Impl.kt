/*
 * Runs LicenseDao's queries against the License table of the given RoomDatabase. Each of the three
 * writes runs in a transaction on __db. That transaction is kept only when
 * setTransactionSuccessful is reached before endTransaction, so a failing statement leaves the
 * table unchanged. Each read acquires a pooled RoomSQLiteQuery, binds its arguments by 1-based
 * index and walks a cursor. In finally it closes the cursor and releases the statement back to the
 * pool. getLicense and getOldestLicense share readLicense to turn the first row of their result
 * into a License.
 */
package tv.mirada.iris.android.player.offlineLicenses.storage

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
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

/**
 * The code Room generates for LicenseDao (written out, as the project runs no annotation
 * processor).
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
internal class LicenseDao_Impl(
  __db: RoomDatabase,
) : LicenseDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOfLicense: EntityInsertionAdapter<License>

  private val __deletionAdapterOfLicense: EntityDeletionOrUpdateAdapter<License>

  /**
   * One compiled statement that deletes the whole table, acquired and released around each
   * removeAllLicense call.
   */
  private val __preparedStmtOfRemoveAllLicense: SharedSQLiteStatement
  init {
    this.__db = __db
    // Binds id, last_usage and key_set_id in that order. Because of OR REPLACE, inserting a
    // License whose id is already stored replaces that row, so saving id "a" twice leaves
    // countLicenses at 1.
    this.__insertionAdapterOfLicense = object : EntityInsertionAdapter<License>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `License` (`id`,`last_usage`,`key_set_id`) VALUES (?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: License) {
        statement.bindString(1, entity.id)
        statement.bindLong(2, entity.lastUsage)
        statement.bindBlob(3, entity.keySetId)
      }
    }
    // Deletes match on id alone, so only a License's id has to be right for deleteLicense to
    // remove its row. When no row matches, nothing is deleted.
    this.__deletionAdapterOfLicense = object : EntityDeletionOrUpdateAdapter<License>(__db) {
      protected override fun createQuery(): String = "DELETE FROM `License` WHERE `id` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: License) {
        statement.bindString(1, entity.id)
      }
    }
    this.__preparedStmtOfRemoveAllLicense = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM License"
        return _query
      }
    }
  }

  public override fun insertLicenses(license: License) {
    // Refuses a call made inside a suspending transaction before this blocking transaction begins.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfLicense.insert(license)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteLicense(license: License) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __deletionAdapterOfLicense.handle(license)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun removeAllLicense() {
    __db.assertNotSuspendingTransaction()
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it goes back to the pool even when the delete or the transaction fails.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfRemoveAllLicense.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfRemoveAllLicense.release(_stmt)
    }
  }

  public override fun isKeySetIdStored(keySetId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM License WHERE id = ?)"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    _statement.bindString(1, keySetId)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Boolean
      // EXISTS always yields one row holding 1 or 0, and the empty-cursor branch maps to false as
      // well.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0) != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun getAllKeySetIds(): List<ByteArray> {
    val _sql: String = "SELECT key_set_id FROM License"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      // The list is presized to the row count and is empty when the table is. Each element is the
      // raw blob of one row.
      val _result: MutableList<ByteArray> = ArrayList<ByteArray>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: ByteArray
        _item = _cursor.getBlob(0)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  public override fun getKeySetIdBytes(keySetId: String): ByteArray? {
    val _sql: String = "SELECT key_set_id FROM License WHERE id = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    _statement.bindString(1, keySetId)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: ByteArray?
      if (_cursor.moveToFirst()) {
        // The result is null both when no row has the id and when that row's key_set_id column is
        // NULL.
        if (_cursor.isNull(0)) {
          _result = null
        } else {
          _result = _cursor.getBlob(0)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The keySetId argument is matched against the id column. The result is null when no row has it.
   */
  public override fun getLicense(keySetId: String): License? {
    val _sql: String = "SELECT * FROM License WHERE id = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    _statement.bindString(1, keySetId)
    return readLicense(_statement)
  }

  public override fun countLicenses(): Int {
    val _sql: String = "SELECT COUNT(*) FROM License"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _result: Int
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns the row with the smallest last_usage, or null on an empty table.
   */
  public override fun getOldestLicense(): License? {
    val _sql: String = "SELECT * FROM License ORDER BY last_usage ASC LIMIT 1"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    return readLicense(_statement)
  }

  /**
   * Reads only the first row of the result. Column positions are looked up by name, so a result
   * lacking id, last_usage or key_set_id throws. The statement passed in is released here, so
   * callers must not use it afterwards.
   */
  private fun readLicense(_statement: RoomSQLiteQuery): License? {
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfLastUsage: Int = getColumnIndexOrThrow(_cursor, "last_usage")
      val _cursorIndexOfKeySetId: Int = getColumnIndexOrThrow(_cursor, "key_set_id")
      val _result: License?
      if (_cursor.moveToFirst()) {
        _result = License(
          _cursor.getString(_cursorIndexOfId),
          _cursor.getLong(_cursorIndexOfLastUsage),
          _cursor.getBlob(_cursorIndexOfKeySetId)
        )
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The License table needs no type converters, so this list is empty.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
