/*
 * Concrete AppDatabase that tells Room how to create, check and open the SQLite file.
 * createOpenHelper wraps a delegate in RoomOpenHelper. The delegate creates the account and device
 * tables with their foreign key and index, drops them, and checks after a migration that the live
 * schema matches the entities. On every open it also turns on foreign keys and starts change
 * tracking. The invalidation tracker watches both tables, and each DAO is built lazily once, then
 * shared.
 */
package com.melterix.android;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile ChargeStatusAccountDao _chargeStatusAccountDao;

  private volatile ChargeStatusDeviceDao _chargeStatusDeviceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls the delegate methods below at the right moments and is given schema
    // version 1 and the identity hash that createAllTables also records, so the stored and
    // expected schemas can be compared when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // activated has no NOT NULL constraint, so an account row can hold null there, which
        // AccountAdapter treats as not yet activated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote` TEXT, `name` TEXT, `apikey` TEXT, `created` INTEGER, `modified` INTEGER, `activated` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `label` TEXT, `created` INTEGER, `updated` INTEGER, `charge_status_changed` INTEGER, `account_id` INTEGER NOT NULL, `level` REAL NOT NULL, `charging` INTEGER NOT NULL, `time_till_charged` INTEGER NOT NULL, `time_till_discharged` INTEGER NOT NULL, `details` TEXT, FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign key column for lookups by account and for cascading deletes;
        // validateMigration expects exactly this index name.
        _db.execSQL("CREATE  INDEX `index_device_account_id` ON `device` (`account_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash in Room's bookkeeping table so later opens can tell whether
        // the schema on disk is the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4e268629ef1e8b7161490dc44b3b97c1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the entity tables; SQLite drops each table's indexes with it, and
        // room_master_table is kept.
        _db.execSQL("DROP TABLE IF EXISTS `account`");
        _db.execSQL("DROP TABLE IF EXISTS `device`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the first creation of the file to any callbacks registered on the database
        // builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before anything else so later work on this database uses the
        // same open connection.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off for each new connection, so without this the
        // cascade on device.account_id would never run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection so observers of the account and
        // device tables hear about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected account table; each Column takes its name, type, whether it is
        // NOT NULL, and its position in the primary key (1 for id, 0 for columns outside the key).
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(7);
        _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAccount.put("remote", new TableInfo.Column("remote", "TEXT", false, 0));
        _columnsAccount.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAccount.put("apikey", new TableInfo.Column("apikey", "TEXT", false, 0));
        _columnsAccount.put("created", new TableInfo.Column("created", "INTEGER", false, 0));
        _columnsAccount.put("modified", new TableInfo.Column("modified", "INTEGER", false, 0));
        _columnsAccount.put("activated", new TableInfo.Column("activated", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(_db, "account");
        // A mismatch throws with both descriptions, stopping the open instead of letting code run
        // against a schema it does not expect.
        if (! _infoAccount.equals(_existingAccount)) {
          throw new IllegalStateException("Migration didn't properly handle account(com.melterix.android.ChargeStatusAccount).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(12);
        _columnsDevice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDevice.put("guid", new TableInfo.Column("guid", "TEXT", false, 0));
        _columnsDevice.put("label", new TableInfo.Column("label", "TEXT", false, 0));
        _columnsDevice.put("created", new TableInfo.Column("created", "INTEGER", false, 0));
        _columnsDevice.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0));
        _columnsDevice.put("charge_status_changed", new TableInfo.Column("charge_status_changed", "INTEGER", false, 0));
        // The NOT NULL flags here must agree with createAllTables; for example, account_id, level
        // and the charging fields are NOT NULL there and true here.
        _columnsDevice.put("account_id", new TableInfo.Column("account_id", "INTEGER", true, 0));
        _columnsDevice.put("level", new TableInfo.Column("level", "REAL", true, 0));
        _columnsDevice.put("charging", new TableInfo.Column("charging", "INTEGER", true, 0));
        _columnsDevice.put("time_till_charged", new TableInfo.Column("time_till_charged", "INTEGER", true, 0));
        _columnsDevice.put("time_till_discharged", new TableInfo.Column("time_till_discharged", "INTEGER", true, 0));
        _columnsDevice.put("details", new TableInfo.Column("details", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the delete action, the update action, the local
        // columns and the referenced columns, matching the CASCADE and NO ACTION in the device
        // table definition.
        _foreignKeysDevice.add(new TableInfo.ForeignKey("account", "CASCADE", "NO ACTION",Arrays.asList("account_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        _indicesDevice.add(new TableInfo.Index("index_device_account_id", false, Arrays.asList("account_id")));
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle device(com.melterix.android.ChargeStatusDevice).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
      }
    }, "4e268629ef1e8b7161490dc44b3b97c1");
    // Builds the helper for the file name set on the Room builder, which App sets to
    // "chargestatus", with the callback above handling create, open and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to the tables listed here notify observers of query results.
    return new InvalidationTracker(this, "account","device");
  }

  /**
   * Double-checked locking: the volatile field lets the unsynchronized first read see only a fully
   * built DAO, and the lock makes sure at most one instance is created per database object.
   */
  @Override
  public ChargeStatusAccountDao accountDao() {
    if (_chargeStatusAccountDao != null) {
      return _chargeStatusAccountDao;
    } else {
      synchronized(this) {
        if(_chargeStatusAccountDao == null) {
          _chargeStatusAccountDao = new ChargeStatusAccountDao_Impl(this);
        }
        return _chargeStatusAccountDao;
      }
    }
  }

  /**
   * Uses the same lazy, locked creation as accountDao, so the device DAO is also built once and
   * then shared.
   */
  @Override
  public ChargeStatusDeviceDao deviceDao() {
    if (_chargeStatusDeviceDao != null) {
      return _chargeStatusDeviceDao;
    } else {
      synchronized(this) {
        if(_chargeStatusDeviceDao == null) {
          _chargeStatusDeviceDao = new ChargeStatusDeviceDao_Impl(this);
        }
        return _chargeStatusDeviceDao;
      }
    }
  }
}
