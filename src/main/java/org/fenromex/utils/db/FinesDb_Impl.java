package org.fenromex.utils.db;

import androidx.room.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.ForeignKeyUtil;
import app.core.InnDao;
import app.core.InnDao_Impl;
import app.core.SupportDatabase;
import app.core.SupportOpenHelper;
import app.core.TableInfo;

@SuppressWarnings("unchecked")
public final class FinesDb_Impl extends FinesDb {
  public volatile InnDao _innDao;

  @Override
  public SupportOpenHelper h(androidx.room.a configuration) {
    final g _openCallback = new g(configuration, new g.b(1) {
      @Override
      public void a(SupportDatabase _db) {
        // Nullability here must match the Column entries in the schema check below. id and count
        // are NOT NULL there; the other columns are nullable. If the two disagree, the check
        // fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Inn` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `name` TEXT, `count` INTEGER NOT NULL, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
            + "identity_hash TEXT)");
        // This identity string is also passed to the callback constructor below. Change both
        // together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2154b728c8ccb843cecedfb4d4be6fe6')");
      }

      @Override
      public void b(SupportDatabase _db) {
        // The Inn table is dropped before the registered callbacks run. If h is null, the loop is
        // skipped.
        _db.execSQL("DROP TABLE IF EXISTS `Inn`");
        if (FinesDb_Impl.this.h != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.h.size(); _i < _size; _i++) {
            FinesDb_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(SupportDatabase _db) {
        if (FinesDb_Impl.this.h != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.h.size(); _i < _size; _i++) {
            FinesDb_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportDatabase _db) {
        // _db is assigned before v(_db) and before the callbacks are notified, so both already see
        // it set.
        FinesDb_Impl.this.a = _db;
            FinesDb_Impl.this.v(_db);
        if (FinesDb_Impl.this.h != null) {
          for (int _i = 0, _size = FinesDb_Impl.this.h.size(); _i < _size; _i++) {
            FinesDb_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(SupportDatabase _db) {
      }

      @Override
      public void f(SupportDatabase _db) {
            // Foreign keys are enabled on every connection, even though Inn declares none.
            ForeignKeyUtil.enable(_db);
      }

      @Override
      public g.c g(SupportDatabase _db) {
        // The capacity of 5 equals the number of Inn columns.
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
        // Any difference in type, nullability or primary key from the live table yields a false
        // result. The message lists both the expected and the found table.
        if (! _infoInn.equals(_existingInn)) {
          return new g.c(false, "Inn(org.fenromex.utils.db.Inn).\n"
                  + " Expected:\n" + _infoInn + "\n"
                  + " Found:\n" + _existingInn);
        }
        return new g.c(true, null);
      }
    }, "2154b728c8ccb843cecedfb4d4be6fe6", "4ce7c4badb225d2278aa8e990c2d0553");
    final SupportOpenHelper.Configuration _sqliteConfig = SupportOpenHelper.Configuration.builder(configuration.a)
        .name(configuration.b)
        .callback(_openCallback)
        .build();
    final SupportOpenHelper _helper = configuration.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.d g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.d(this, _shadowTablesMap, _viewTables, "Inn");
  }

  @Override
  public InnDao innDao() {
    // Double-checked locking: the field is volatile, so other threads see a fully constructed DAO,
    // and at most one is created.
    if (_innDao != null) {
      return _innDao;
    } else {
      synchronized(this) {
        if(_innDao == null) {
          _innDao = new InnDao_Impl(this);
        }
        return _innDao;
      }
    }
  }

  @Override
  public List j(Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public Set o() {
    return new HashSet<>();
  }

  @Override
  public Map p() {
    final HashMap<Class<?>, List<Class<?>>> _typesMap = new HashMap<Class<?>, List<Class<?>>>();
    _typesMap.put(InnDao.class, InnDao_Impl.getRequiredConverters());
    return _typesMap;
  }
}
