/*
 * Translates the DAO methods into SQLite statements. Three adapters, built once in the
 * constructor, hold the insert, delete and update SQL, and the shared bind helpers fill them from
 * an account. Reads acquire a pooled RoomSQLiteQuery, map its rows in __readAll and release the
 * query in __queryAll. The exception is getAll, whose statement lives as long as its LiveData and
 * is rerun whenever the account table is reported changed.
 */
package com.melterix.android;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the account table, written in the form of the generated ChargeStatusDeviceDao_Impl.
 * Every write runs inside its own transaction, and every read maps all seven columns by name onto
 * a ChargeStatusAccount.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class ChargeStatusAccountDao_Impl implements ChargeStatusAccountDao {
  // All adapters and queries go through this one database, so its invalidation tracker sees the
  // writes made here and can refresh getAll.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfChargeStatusAccount;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChargeStatusAccount;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChargeStatusAccount;

  public ChargeStatusAccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargeStatusAccount = new EntityInsertionAdapter<ChargeStatusAccount>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite picks the id for a new account. OR ABORT
        // makes a clash on an explicit id fail the statement and, because the transaction is then
        // not marked successful, the whole insertAll.
        return "INSERT OR ABORT INTO `account`(`id`,`remote`,`name`,`apikey`,`created`,`modified`,`activated`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusAccount value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfChargeStatusAccount = new EntityDeletionOrUpdateAdapter<ChargeStatusAccount>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `account` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusAccount value) {
        // Only the primary key is bound. An account whose id has no row deletes nothing and raises
        // no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChargeStatusAccount = new EntityDeletionOrUpdateAdapter<ChargeStatusAccount>(__db) {
      @Override
      public String createQuery() {
        // The id is set to itself: index 1 and the WHERE id at index 8 both receive value.getId().
        return "UPDATE OR ABORT `account` SET `id` = ?,`remote` = ?,`name` = ?,`apikey` = ?,`created` = ?,`modified` = ?,`activated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusAccount value) {
        __bind(stmt, value);
        // Index 8 is the WHERE id, bound after the seven SET values. An account whose id is not in
        // the table changes no row.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  // Binds the seven columns in table order, for both the insert and the update.
  private static void __bind(SupportSQLiteStatement stmt, ChargeStatusAccount value) {
    stmt.bindLong(1, value.getId());
    __bindString(stmt, 2, value.getRemote());
    __bindString(stmt, 3, value.getName());
    __bindString(stmt, 4, value.getApikey());
    // A null date becomes SQL NULL through __bindLong, and that NULL is what loadActivated's IS
    // NOT NULL test depends on.
    __bindLong(stmt, 5, DateTypeConverter.toLong(value.getCreated()));
    __bindLong(stmt, 6, DateTypeConverter.toLong(value.getModified()));
    __bindLong(stmt, 7, DateTypeConverter.toLong(value.getActivated()));
  }

  // Typed as SupportSQLiteProgram so that loadByRemoteId can also use it on a RoomSQLiteQuery.
  private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Takes a boxed Long because DateTypeConverter.toLong returns null for a null Date, which cannot
  // be unboxed.
  private static void __bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public long[] insertAll(final ChargeStatusAccount... accounts) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the transaction back, so insertAll stores all of its accounts or none of them.
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfChargeStatusAccount.insertAndReturnIdsArray(accounts);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChargeStatusAccount account) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfChargeStatusAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final ChargeStatusAccount account) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChargeStatusAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a LiveData that refreshes whenever the account table changes.
  @Override
  public LiveData<List<ChargeStatusAccount>> getAll() {
    // Acquired once and reused for every recompute; finalize hands it back to Room's pool only
    // when the LiveData object is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM account", 0);
    return new ComputableLiveData<List<ChargeStatusAccount>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ChargeStatusAccount> compute() {
        // The observer is created on the first compute. The tracker holds it only weakly, so this
        // field is what keeps it alive for as long as the LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("account") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate schedules another compute, which reruns the query and delivers the new
              // list to the LiveData's observers.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        return __readAll(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ChargeStatusAccount> loadAll() {
    return __queryAll(RoomSQLiteQuery.acquire("SELECT * FROM account", 0));
  }

  @Override
  public List<ChargeStatusAccount> loadActivated() {
    return __queryAll(RoomSQLiteQuery.acquire("SELECT * FROM account WHERE activated IS NOT NULL", 0));
  }

  @Override
  public int getActivatedAccountCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM account WHERE activated IS NOT NULL", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // COUNT(*) always yields exactly one row; the 0 is returned only if the cursor is somehow
      // empty.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      // The cursor is closed before the statement is released, because a released statement can be
      // handed to another query from the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChargeStatusAccount loadById(final int uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM account WHERE id = ?", 1);
    _statement.bindLong(1, uid);
    return __queryFirst(_statement);
  }

  // A null remote id binds SQL NULL, which never matches, so it returns null.
  @Override
  public ChargeStatusAccount loadByRemoteId(final String remote) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM account WHERE remote = ?", 1);
    __bindString(_statement, 1, remote);
    return __queryFirst(_statement);
  }

  // Owns the statement and releases it even when the query throws, so callers must not use the
  // statement afterwards.
  private List<ChargeStatusAccount> __queryAll(RoomSQLiteQuery _statement) {
    try {
      return __readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  // The first matching row, or null when none matches.
  private ChargeStatusAccount __queryFirst(RoomSQLiteQuery _statement) {
    // Maps every matching row before taking the first one. For loadById the unique id allows at
    // most one row; for loadByRemoteId, where remote ids can repeat, it is whichever row SQLite
    // returns first.
    final List<ChargeStatusAccount> _result = __queryAll(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  // Runs the statement and maps every row; the statement stays acquired.
  private List<ChargeStatusAccount> __readAll(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name once per query, so the mapping does not depend on the
      // column order of SELECT *. A missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("remote");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfApikey = _cursor.getColumnIndexOrThrow("apikey");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfModified = _cursor.getColumnIndexOrThrow("modified");
      final int _cursorIndexOfActivated = _cursor.getColumnIndexOrThrow("activated");
      // getCount sizes the list up front, one slot per row.
      final List<ChargeStatusAccount> _result = new ArrayList<ChargeStatusAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChargeStatusAccount _item = new ChargeStatusAccount();
        // Cursor.getString returns null for SQL NULL, so the text columns need no __getLong-style
        // check.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setRemote(_cursor.getString(_cursorIndexOfRemote));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setApikey(_cursor.getString(_cursorIndexOfApikey));
        _item.setCreated(DateTypeConverter.toDate(__getLong(_cursor, _cursorIndexOfCreated)));
        _item.setModified(DateTypeConverter.toDate(__getLong(_cursor, _cursorIndexOfModified)));
        _item.setActivated(DateTypeConverter.toDate(__getLong(_cursor, _cursorIndexOfActivated)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Keeps SQL NULL as a null Long, so DateTypeConverter receives null.
  private static Long __getLong(Cursor _cursor, int index) {
    return _cursor.isNull(index) ? null : _cursor.getLong(index);
  }
}
