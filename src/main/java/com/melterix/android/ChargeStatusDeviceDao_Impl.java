/*
 * Stores ChargeStatusDevice entities in the SQLite `device` table and reads them back through
 * Room. The constructor builds three statement adapters that turn an entity's fields into bound
 * parameters for insert, delete and update. The write methods run those adapters inside a
 * transaction. Each read runs a SELECT and copies every cursor row into a new entity, turning
 * epoch columns into Dates through DateTypeConverter and the details text into a JSONObject
 * through JSONTypeConverter. getAll returns LiveData that queries again whenever the device table
 * changes. Column `guid` maps to remote and `label` maps to name.
 */
package com.melterix.android;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "deprecation"})
public class ChargeStatusDeviceDao_Impl implements ChargeStatusDeviceDao {
  // Database shared by all three adapters and every query. Transactions, cursors and the
  // invalidation tracker used by getAll all come from it.
  private final RoomDatabase __db;

  // Used only by insertAll. It binds all twelve columns of one entity per row inserted.
  private final EntityInsertionAdapter __insertionAdapterOfChargeStatusDevice;

  // Used only by delete. It binds just the entity's id.
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChargeStatusDevice;

  // Used only by save. It binds every column and then the id a second time for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChargeStatusDevice;

  // Builds the adapters once per DAO so that each write call reuses the SQL and binding logic. The
  // adapters keep the database reference they are given here.
  public ChargeStatusDeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargeStatusDevice = new EntityInsertionAdapter<ChargeStatusDevice>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL so that SQLite assigns the key. For
        // example, an entity with id 0 gets the next row id, while one with id 7 is inserted as 7.
        // If a row 7 already exists, OR ABORT fails that statement with a constraint error.
        return "INSERT OR ABORT INTO `device`(`id`,`guid`,`label`,`created`,`updated`,`charge_status_changed`,`account_id`,`level`,`charging`,`time_till_charged`,`time_till_discharged`,`details`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusDevice value) {
        // Parameter indexes 1 to 12 follow the column order in the INSERT above. Reordering either
        // side without the other would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable strings are bound as SQL NULL explicitly, because the platform's bindString
        // rejects a null value.
        if (value.getRemote() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemote());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final Long _tmp;
        // The converted timestamp is boxed, so a null result is stored as NULL rather than as a
        // number.
        _tmp = DateTypeConverter.toLong(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTypeConverter.toLong(value.getUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        // charge_status_changed is read from the public field directly, not through a getter, and
        // is converted the same way as the other dates.
        _tmp_2 = DateTypeConverter.toLong(value.charge_status_changed);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // accountId, level and both time values are primitives and cannot be null, so they are
        // bound without checks.
        stmt.bindLong(7, value.accountId);
        stmt.bindDouble(8, value.level);
        final int _tmp_3;
        // The boolean is stored as 1 or 0. The readers below treat any nonzero value as true.
        _tmp_3 = value.charging ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        stmt.bindLong(10, value.timeTillCharged);
        stmt.bindLong(11, value.time_till_discharged);
        final String _tmp_4;
        // details is stored as text produced by JSONTypeConverter, and a null string becomes SQL
        // NULL.
        _tmp_4 = JSONTypeConverter.toString(value.details);
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
      }
    };
    this.__deletionAdapterOfChargeStatusDevice = new EntityDeletionOrUpdateAdapter<ChargeStatusDevice>(__db) {
      @Override
      public String createQuery() {
        // Only the id matters when deleting, and the entity's other fields are ignored. If no row
        // has that id, nothing is removed and no error is raised.
        return "DELETE FROM `device` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusDevice value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChargeStatusDevice = new EntityDeletionOrUpdateAdapter<ChargeStatusDevice>(__db) {
      @Override
      public String createQuery() {
        // The statement rewrites every column, including id, on the row matched by id. OR ABORT
        // stops the statement if a constraint such as a duplicate key is violated.
        return "UPDATE OR ABORT `device` SET `id` = ?,`guid` = ?,`label` = ?,`created` = ?,`updated` = ?,`charge_status_changed` = ?,`account_id` = ?,`level` = ?,`charging` = ?,`time_till_charged` = ?,`time_till_discharged` = ?,`details` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChargeStatusDevice value) {
        // Parameter 1 sets the new id and parameter 13 selects the row. Both come from getId, so
        // the row keeps its key.
        stmt.bindLong(1, value.getId());
        if (value.getRemote() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRemote());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateTypeConverter.toLong(value.getUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateTypeConverter.toLong(value.charge_status_changed);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        stmt.bindLong(7, value.accountId);
        stmt.bindDouble(8, value.level);
        final int _tmp_3;
        _tmp_3 = value.charging ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        stmt.bindLong(10, value.timeTillCharged);
        stmt.bindLong(11, value.time_till_discharged);
        final String _tmp_4;
        _tmp_4 = JSONTypeConverter.toString(value.details);
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_4);
        }
        // This is the WHERE id value. It must be the entity's existing key, otherwise the update
        // matches no row.
        stmt.bindLong(13, value.getId());
      }
    };
  }

  @Override
  public long[] insertAll(final ChargeStatusDevice... devices) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfChargeStatusDevice.insertAndReturnIdsArray(devices);
      // Reached only if every insert succeeded. If the adapter throws, this is skipped and
      // endTransaction rolls back all the inserts.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction, whether it was marked successful or not. Without this the
      // database would stay locked in an open transaction.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChargeStatusDevice device) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfChargeStatusDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final ChargeStatusDevice device) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChargeStatusDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ChargeStatusDevice>> getAll() {
    final String _sql = "SELECT * FROM device ORDER BY updated DESC, created DESC";
    // The query takes no arguments and is acquired once for the lifetime of this LiveData. It is
    // not released after each compute, because compute runs again on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ChargeStatusDevice>>() {
      // Held in a field so that this object keeps a strong reference to the observer. The tracker
      // holds it only weakly.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ChargeStatusDevice> compute() {
        // The observer is created and registered on the first compute only, so later recomputes do
        // not register duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("device") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the data stale so that compute runs again and the LiveData publishes a fresh
              // list after any write to `device`.
              invalidate();
            }
          };
          // With a weak registration the tracker does not keep this LiveData alive. The observer
          // can be collected together with it once nothing else refers to it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query. getColumnIndexOrThrow throws
          // IllegalArgumentException if the table lacks a column, rather than reading the wrong
          // one.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("guid");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("label");
          final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
          final int _cursorIndexOfChargeStatusChanged = _cursor.getColumnIndexOrThrow("charge_status_changed");
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("account_id");
          final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
          final int _cursorIndexOfCharging = _cursor.getColumnIndexOrThrow("charging");
          final int _cursorIndexOfTimeTillCharged = _cursor.getColumnIndexOrThrow("time_till_charged");
          final int _cursorIndexOfTimeTillDischarged = _cursor.getColumnIndexOrThrow("time_till_discharged");
          final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
          // The list is sized to the row count up front. An empty table yields an empty list,
          // never null.
          final List<ChargeStatusDevice> _result = new ArrayList<ChargeStatusDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChargeStatusDevice _item;
            _item = new ChargeStatusDevice();
            final int _tmpId;
            // The id is read back as an int, although it is written with bindLong.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpRemote;
            _tmpRemote = _cursor.getString(_cursorIndexOfRemote);
            _item.setRemote(_tmpRemote);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final Long _tmp;
            // getLong cannot report NULL, so the isNull check keeps a missing date as null instead
            // of turning it into a number.
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            final Date _tmp_1;
            _tmp_1 = DateTypeConverter.toDate(_tmp);
            _item.setCreated(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            final Date _tmp_3;
            _tmp_3 = DateTypeConverter.toDate(_tmp_2);
            _item.setUpdated(_tmp_3);
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfChargeStatusChanged)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfChargeStatusChanged);
            }
            final Date _tmp_5;
            _tmp_5 = DateTypeConverter.toDate(_tmp_4);
            // The same null-preserving conversion is applied to the charge status time, which is
            // assigned straight to the field.
            _item.charge_status_changed = _tmp_5;
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            _item.accountId = _tmpAccountId;
            final double _tmpLevel;
            _tmpLevel = _cursor.getDouble(_cursorIndexOfLevel);
            _item.level = _tmpLevel;
            final boolean _tmpCharging;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfCharging);
            // Any nonzero stored value reads as true, matching the 1 or 0 written by the adapters.
            _tmpCharging = _tmp_6 != 0;
            _item.charging = _tmpCharging;
            final int _tmpTimeTillCharged;
            _tmpTimeTillCharged = _cursor.getInt(_cursorIndexOfTimeTillCharged);
            _item.timeTillCharged = _tmpTimeTillCharged;
            final int _tmpTimeTillDischarged;
            _tmpTimeTillDischarged = _cursor.getInt(_cursorIndexOfTimeTillDischarged);
            _item.time_till_discharged = _tmpTimeTillDischarged;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfDetails);
            final JSONObject _tmp_8;
            // getString yields null for a NULL column, and that value is passed unchanged to
            // JSONTypeConverter.
            _tmp_8 = JSONTypeConverter.toJSONObject(_tmp_7);
            _item.details = _tmp_8;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally even if mapping throws. The statement stays open for
          // the next compute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ChargeStatusDevice> loadAllByIds(final int[] devices) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM device WHERE id IN (");
    final int _inputSize = devices.length;
    // Writes one comma-separated placeholder per id. An empty array gives "IN ()", which SQLite
    // accepts as always false, so the result is an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders, so that bind indexes 1 through n
    // are valid.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at index 1, matching the placeholder positions.
    for (int _item : devices) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Unlike getAll, this runs synchronously on the calling thread and returns a plain list.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfChargeStatusChanged = _cursor.getColumnIndexOrThrow("charge_status_changed");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("account_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfCharging = _cursor.getColumnIndexOrThrow("charging");
      final int _cursorIndexOfTimeTillCharged = _cursor.getColumnIndexOrThrow("time_till_charged");
      final int _cursorIndexOfTimeTillDischarged = _cursor.getColumnIndexOrThrow("time_till_discharged");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final List<ChargeStatusDevice> _result = new ArrayList<ChargeStatusDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChargeStatusDevice _item_1;
        _item_1 = new ChargeStatusDevice();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpRemote;
        _tmpRemote = _cursor.getString(_cursorIndexOfRemote);
        _item_1.setRemote(_tmpRemote);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        final Date _tmp_1;
        _tmp_1 = DateTypeConverter.toDate(_tmp);
        _item_1.setCreated(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        final Date _tmp_3;
        _tmp_3 = DateTypeConverter.toDate(_tmp_2);
        _item_1.setUpdated(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfChargeStatusChanged)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfChargeStatusChanged);
        }
        final Date _tmp_5;
        _tmp_5 = DateTypeConverter.toDate(_tmp_4);
        _item_1.charge_status_changed = _tmp_5;
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _item_1.accountId = _tmpAccountId;
        final double _tmpLevel;
        _tmpLevel = _cursor.getDouble(_cursorIndexOfLevel);
        _item_1.level = _tmpLevel;
        final boolean _tmpCharging;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCharging);
        _tmpCharging = _tmp_6 != 0;
        _item_1.charging = _tmpCharging;
        final int _tmpTimeTillCharged;
        _tmpTimeTillCharged = _cursor.getInt(_cursorIndexOfTimeTillCharged);
        _item_1.timeTillCharged = _tmpTimeTillCharged;
        final int _tmpTimeTillDischarged;
        _tmpTimeTillDischarged = _cursor.getInt(_cursorIndexOfTimeTillDischarged);
        _item_1.time_till_discharged = _tmpTimeTillDischarged;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfDetails);
        final JSONObject _tmp_8;
        _tmp_8 = JSONTypeConverter.toJSONObject(_tmp_7);
        _item_1.details = _tmp_8;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed, returning it to Room's pool. It
      // must not be used after this point.
      _statement.release();
    }
  }

  @Override
  public ChargeStatusDevice loadByRemoteId(final String remote) {
    final String _sql = "SELECT * FROM device WHERE guid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remote == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remote);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfChargeStatusChanged = _cursor.getColumnIndexOrThrow("charge_status_changed");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("account_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfCharging = _cursor.getColumnIndexOrThrow("charging");
      final int _cursorIndexOfTimeTillCharged = _cursor.getColumnIndexOrThrow("time_till_charged");
      final int _cursorIndexOfTimeTillDischarged = _cursor.getColumnIndexOrThrow("time_till_discharged");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final ChargeStatusDevice _result;
      // moveToFirst is false on an empty result, which gives null. If several rows share a guid,
      // only the first is mapped and the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new ChargeStatusDevice();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpRemote;
        _tmpRemote = _cursor.getString(_cursorIndexOfRemote);
        _result.setRemote(_tmpRemote);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        final Date _tmp_1;
        _tmp_1 = DateTypeConverter.toDate(_tmp);
        _result.setCreated(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        final Date _tmp_3;
        _tmp_3 = DateTypeConverter.toDate(_tmp_2);
        _result.setUpdated(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfChargeStatusChanged)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfChargeStatusChanged);
        }
        final Date _tmp_5;
        _tmp_5 = DateTypeConverter.toDate(_tmp_4);
        // As in the list readers, a NULL column stays a null Date on the field.
        _result.charge_status_changed = _tmp_5;
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _result.accountId = _tmpAccountId;
        final double _tmpLevel;
        _tmpLevel = _cursor.getDouble(_cursorIndexOfLevel);
        _result.level = _tmpLevel;
        final boolean _tmpCharging;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCharging);
        _tmpCharging = _tmp_6 != 0;
        _result.charging = _tmpCharging;
        final int _tmpTimeTillCharged;
        _tmpTimeTillCharged = _cursor.getInt(_cursorIndexOfTimeTillCharged);
        _result.timeTillCharged = _tmpTimeTillCharged;
        final int _tmpTimeTillDischarged;
        _tmpTimeTillDischarged = _cursor.getInt(_cursorIndexOfTimeTillDischarged);
        _result.time_till_discharged = _tmpTimeTillDischarged;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfDetails);
        final JSONObject _tmp_8;
        _tmp_8 = JSONTypeConverter.toJSONObject(_tmp_7);
        _result.details = _tmp_8;
      } else {
        // No matching row is reported as null rather than by throwing, so callers must check for
        // it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChargeStatusDevice loadById(final int uid) {
    final String _sql = "SELECT * FROM device WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfChargeStatusChanged = _cursor.getColumnIndexOrThrow("charge_status_changed");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("account_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfCharging = _cursor.getColumnIndexOrThrow("charging");
      final int _cursorIndexOfTimeTillCharged = _cursor.getColumnIndexOrThrow("time_till_charged");
      final int _cursorIndexOfTimeTillDischarged = _cursor.getColumnIndexOrThrow("time_till_discharged");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      final ChargeStatusDevice _result;
      // Only the first row is read. Any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new ChargeStatusDevice();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpRemote;
        _tmpRemote = _cursor.getString(_cursorIndexOfRemote);
        _result.setRemote(_tmpRemote);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        final Date _tmp_1;
        _tmp_1 = DateTypeConverter.toDate(_tmp);
        _result.setCreated(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        final Date _tmp_3;
        _tmp_3 = DateTypeConverter.toDate(_tmp_2);
        _result.setUpdated(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfChargeStatusChanged)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfChargeStatusChanged);
        }
        final Date _tmp_5;
        _tmp_5 = DateTypeConverter.toDate(_tmp_4);
        _result.charge_status_changed = _tmp_5;
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _result.accountId = _tmpAccountId;
        final double _tmpLevel;
        _tmpLevel = _cursor.getDouble(_cursorIndexOfLevel);
        _result.level = _tmpLevel;
        final boolean _tmpCharging;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCharging);
        _tmpCharging = _tmp_6 != 0;
        _result.charging = _tmpCharging;
        final int _tmpTimeTillCharged;
        _tmpTimeTillCharged = _cursor.getInt(_cursorIndexOfTimeTillCharged);
        _result.timeTillCharged = _tmpTimeTillCharged;
        final int _tmpTimeTillDischarged;
        _tmpTimeTillDischarged = _cursor.getInt(_cursorIndexOfTimeTillDischarged);
        _result.time_till_discharged = _tmpTimeTillDischarged;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfDetails);
        final JSONObject _tmp_8;
        _tmp_8 = JSONTypeConverter.toJSONObject(_tmp_7);
        _result.details = _tmp_8;
      } else {
        // A missing id yields null, so callers must handle that case before using the entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChargeStatusDevice> loadByAccount(final int accountId) {
    final String _sql = "SELECT * FROM device WHERE account_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The account id is bound as a parameter, not concatenated into the SQL text.
    _statement.bindLong(_argIndex, accountId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRemote = _cursor.getColumnIndexOrThrow("guid");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("label");
      final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow("created");
      final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
      final int _cursorIndexOfChargeStatusChanged = _cursor.getColumnIndexOrThrow("charge_status_changed");
      final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("account_id");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfCharging = _cursor.getColumnIndexOrThrow("charging");
      final int _cursorIndexOfTimeTillCharged = _cursor.getColumnIndexOrThrow("time_till_charged");
      final int _cursorIndexOfTimeTillDischarged = _cursor.getColumnIndexOrThrow("time_till_discharged");
      final int _cursorIndexOfDetails = _cursor.getColumnIndexOrThrow("details");
      // The list is presized to the cursor's row count, which is zero when nothing matches.
      final List<ChargeStatusDevice> _result = new ArrayList<ChargeStatusDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChargeStatusDevice _item;
        _item = new ChargeStatusDevice();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpRemote;
        _tmpRemote = _cursor.getString(_cursorIndexOfRemote);
        _item.setRemote(_tmpRemote);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        final Date _tmp_1;
        _tmp_1 = DateTypeConverter.toDate(_tmp);
        _item.setCreated(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        final Date _tmp_3;
        _tmp_3 = DateTypeConverter.toDate(_tmp_2);
        _item.setUpdated(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfChargeStatusChanged)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfChargeStatusChanged);
        }
        final Date _tmp_5;
        _tmp_5 = DateTypeConverter.toDate(_tmp_4);
        _item.charge_status_changed = _tmp_5;
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        _item.accountId = _tmpAccountId;
        final double _tmpLevel;
        _tmpLevel = _cursor.getDouble(_cursorIndexOfLevel);
        _item.level = _tmpLevel;
        final boolean _tmpCharging;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCharging);
        _tmpCharging = _tmp_6 != 0;
        _item.charging = _tmpCharging;
        final int _tmpTimeTillCharged;
        _tmpTimeTillCharged = _cursor.getInt(_cursorIndexOfTimeTillCharged);
        _item.timeTillCharged = _tmpTimeTillCharged;
        final int _tmpTimeTillDischarged;
        _tmpTimeTillDischarged = _cursor.getInt(_cursorIndexOfTimeTillDischarged);
        _item.time_till_discharged = _tmpTimeTillDischarged;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfDetails);
        final JSONObject _tmp_8;
        _tmp_8 = JSONTypeConverter.toJSONObject(_tmp_7);
        _item.details = _tmp_8;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed first and the statement is then released, so both are freed even when
      // mapping throws.
      _statement.release();
    }
  }
}
