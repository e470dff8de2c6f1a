/*
 * Room database class for the single table Inn, at schema version 1. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema. It records an
 * identity hash in room_master_table at creation and checks it on later opens. innDao lazily
 * builds one shared InnDao_Impl. clearAllTables empties Inn and compacts the file.
 * createInvalidationTracker watches Inn so observers learn of changes.
 */
package org.fenromex.utils.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.InnDao;
import app.core.InnDao_Impl;

@SuppressWarnings("unchecked")
public final class FinesDb_Impl extends FinesDb {
  /**
   * Volatile so that a thread taking the lock-free path in innDao sees a fully constructed DAO
   * published by another thread.
   */
  public volatile InnDao _innDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The two hash strings after the delegate are
    // the identity hash and the legacy hash that RoomOpenHelper checks against room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match onValidateSchema: id and count are NOT NULL, while number,
        // name and timestamp may be null. Changing one side without the other makes validation
        // fail on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Inn` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `name` TEXT, `count` INTEGER NOT NULL, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
            + "identity_hash TEXT)");
        // Row 42 stores the same hash that is passed to RoomOpenHelper, so a later open can tell
        // whether the schema still matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2154b728c8ccb843cecedfb4d4be6fe6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Inn is the only table to drop. Registered callbacks are then told that a destructive
        // migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `Inn`");
        if (FinesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FinesDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (FinesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FinesDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored, and the invalidation tracker set up, before user callbacks run,
        // so those callbacks already see an initialised instance.
        FinesDb_Impl.this.mDatabase = _db;
            FinesDb_Impl.this.internalInitInvalidationTracker(_db);
        if (FinesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FinesDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Drops the sync triggers of full-text tables before a migration; Inn has none.
            DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of Inn. The arguments are name, type, not-null flag and primary-key
        // position; id alone has position 1.
        final HashMap<String, TableInfo.Column> _columnsInn = new HashMap<String, TableInfo.Column>(5);
        _columnsInn.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsInn.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, 1));
        _columnsInn.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsInn.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsInn.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysInn = new HashSet<>(0);
        final HashSet _indicesInn = new HashSet<>(0);
        final TableInfo _infoInn = new TableInfo("Inn", _columnsInn, _foreignKeysInn, _indicesInn);
        final TableInfo _existingInn = TableInfo.read(_db, "Inn");
        // Any difference in columns, foreign keys or indices between the expected and the on-disk
        // table gives a failed result whose message shows both descriptions.
        if (! _infoInn.equals(_existingInn)) {
          return new RoomOpenHelper.ValidationResult(false, "Inn(org.fenromex.utils.db.Inn).\n"
                  + " Expected:\n" + _infoInn + "\n"
                  + " Found:\n" + _existingInn);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2154b728c8ccb843cecedfb4d4be6fe6", "4ce7c4badb225d2278aa8e990c2d0553");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the configuration's factory, with the database name and the open
    // callback defined above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Inn`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Inn is observed, with no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Inn");
  }

  @Override
  public InnDao innDao() {
    // Fast path with no lock once the DAO exists.
    if (_innDao != null) {
      return _innDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock, so two threads that both saw null still create only one
        // InnDao_Impl.
        if(_innDao == null) {
          _innDao = new InnDao_Impl(this);
        }
        return _innDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typesMap = new HashMap<Class<?>, List<Class<?>>>();
    // Type converters that the Inn DAO needs, keyed by its class.
    _typesMap.put(InnDao.class, InnDao_Impl.getRequiredConverters());
    return _typesMap;
  }
}
