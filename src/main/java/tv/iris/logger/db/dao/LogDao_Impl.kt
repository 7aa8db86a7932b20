/*
 * Runs LogDao's three operations against a RoomDatabase. The init block builds two reusable
 * statements on that database: an insertion adapter that binds a log_entry's fields into an INSERT
 * and a shared DELETE. insert and deleteAll each run in their own transaction, so a failure rolls
 * back. getAll runs a plain query and turns each cursor row into a log_entry in rowid order.
 */
package tv.iris.logger.db.dao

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

import tv.iris.logger.db.model.log_entry

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class LogDao_Impl(
  __db: RoomDatabase,
) : LogDao {
  private val __db: RoomDatabase

  private val __insertionAdapterOflog_entry: EntityInsertionAdapter<log_entry>

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOflog_entry = object : EntityInsertionAdapter<log_entry>(__db) {
      // An id of 0 is bound as NULL, so the database picks the next id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `log_entry` (`tag`,`logLevel`,`message`,`timestamp`,`processTid`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

      // Indices 1 to 5 follow the column list; a nonzero id at 6 is inserted as given, and one
      // already present aborts the insert under OR ABORT.
      protected override fun bind(statement: SupportSQLiteStatement, entity: log_entry) {
        statement.bindString(1, entity.tag)
        statement.bindString(2, entity.logLevel)
        statement.bindString(3, entity.message)
        statement.bindLong(4, entity.timestamp)
        statement.bindString(5, entity.processTid)
        statement.bindLong(6, entity.id)
      }
    }
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM log_entry"
        return _query
      }
    }
  }

  public override fun insert(entry: log_entry) {
    __db.assertNotSuspendingTransaction()
    // If insert throws, endTransaction runs without setTransactionSuccessful and the row is rolled
    // back.
    __db.beginTransaction()
    try {
      __insertionAdapterOflog_entry.insert(entry)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteAll() {
    __db.assertNotSuspendingTransaction()
    // Released in the outer finally, so the shared statement goes back for reuse even when the
    // delete or transaction fails.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  public override fun getAll(): List<log_entry> {
    val _sql: String = "SELECT * FROM log_entry ORDER BY rowid"
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(__db, _statement, false, null)
    try {
      val _cursorIndexOfTag: Int = getColumnIndexOrThrow(_cursor, "tag")
      val _cursorIndexOfLogLevel: Int = getColumnIndexOrThrow(_cursor, "logLevel")
      val _cursorIndexOfMessage: Int = getColumnIndexOrThrow(_cursor, "message")
      val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfProcessTid: Int = getColumnIndexOrThrow(_cursor, "processTid")
      val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
      // Sized by the row count, so the list does not grow while filling.
      val _result: MutableList<log_entry> = ArrayList<log_entry>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: log_entry
        val _tmpTag: String
        _tmpTag = _cursor.getString(_cursorIndexOfTag)
        val _tmpLogLevel: String
        _tmpLogLevel = _cursor.getString(_cursorIndexOfLogLevel)
        val _tmpMessage: String
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage)
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpProcessTid: String
        _tmpProcessTid = _cursor.getString(_cursorIndexOfProcessTid)
        // id is not a constructor parameter, so the stored id is set after construction.
        _item = log_entry(_tmpTag,_tmpLogLevel,_tmpMessage,_tmpTimestamp,_tmpProcessTid)
        _item.id = _cursor.getLong(_cursorIndexOfId)
        _result.add(_item)
      }
      return _result
    } finally {
      // Both run even if reading a row throws, so the cursor and pooled query are never left open.
      _cursor.close()
      _statement.release()
    }
  }

  public companion object {
    /**
     * log_entry has only strings and longs, so no converters are listed.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
