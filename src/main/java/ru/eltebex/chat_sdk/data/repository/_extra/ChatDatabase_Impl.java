/*
 * Backs ChatDatabase with one table, DbForm, whose rows hold an integer id key, userKey and fields
 * text, and a sent integer. getFormDao hands out one lazily built FormDao_Impl. h turns the given
 * config into an open helper whose callback creates, drops and checks that table against the
 * expected schema. The other overrides report no migrations, no auto-migration specs, and the
 * converters FormDao_Impl needs.
 */
package ru.eltebex.chat_sdk.data.repository._extra;

import androidx.room.RoomDatabase;
import androidx.room.g;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.DbConnection;
import app.core.DbOpenHelper;
import app.core.DbUtil;
import app.core.FormDao;
import app.core.FormDao_Impl;
import app.core.Migration;
import app.core.TableInfo;

public final class ChatDatabase_Impl extends ChatDatabase {
    public volatile FormDao _formDao;

    @Override
    public FormDao getFormDao() {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // second null test inside synchronized stops two threads from each building a
        // FormDao_Impl.
        if (_formDao != null) {
            return _formDao;
        } else {
            synchronized(this) {
                if(_formDao == null) {
                    _formDao = new FormDao_Impl(this);
                }
                return _formDao;
            }
        }
    }

    @Override
    public androidx.room.d g() {
        // Both maps are empty, and DbForm is the only table name passed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.d(this, _shadowTablesMap, _viewTables, "DbForm");
    }

    @Override
    public DbOpenHelper h(final androidx.room.a config) {
        final g _openCallback = new g(config, new g.b(1) {
            @Override
            public void a(final DbConnection _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbForm` (`id` INTEGER NOT NULL, `userKey` TEXT NOT NULL, `fields` TEXT NOT NULL, `sent` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must stay equal to the first string given to the g
                // constructor below; INSERT OR REPLACE on id 42 leaves a single row however often
                // this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '03ee339dcb9144462e29fcb144d3ca9f')");
            }

            @Override
            public void b(final DbConnection _db) {
                // Drops DbForm, then calls b on each entry of h, skipping the loop when h is null.
                _db.execSQL("DROP TABLE IF EXISTS `DbForm`");
                if (ChatDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((RoomDatabase.b) ChatDatabase_Impl.this.h.get(_i)).b(_db);
                    }
                }
            }

            @Override
            public void c(final DbConnection _db) {
                if (ChatDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((RoomDatabase.b) ChatDatabase_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(final DbConnection _db) {
                // Stores the connection in field a before calling v and notifying the entries of
                // h, so both run with the field already set.
                ChatDatabase_Impl.this.a = _db;
                ChatDatabase_Impl.this.v(_db);
                if (ChatDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = ChatDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        ((RoomDatabase.b) ChatDatabase_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(final DbConnection _db) {
            }

            @Override
            public void f(final DbConnection _db) {
                DbUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public g.c g(final DbConnection _db) {
                // Expected schema: all four columns are non-null, id has primary key position 1
                // and the others 0, with no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsDbForm = new HashMap<String, TableInfo.Column>(4);
                _columnsDbForm.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDbForm.put("userKey", new TableInfo.Column("userKey", "TEXT", true, 0, null, 1));
                _columnsDbForm.put("fields", new TableInfo.Column("fields", "TEXT", true, 0, null, 1));
                _columnsDbForm.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysDbForm = new HashSet<>(0);
                final HashSet _indicesDbForm = new HashSet<>(0);
                final TableInfo _infoDbForm = new TableInfo("DbForm", _columnsDbForm, _foreignKeysDbForm, _indicesDbForm);
                final TableInfo _existingDbForm = TableInfo.read(_db, "DbForm");
                // Any difference from the table read through the connection yields a failed g.c
                // whose message shows both expected and found; otherwise it reports success with
                // no message.
                if (!_infoDbForm.equals(_existingDbForm)) {
                    return new g.c(false, "DbForm(ru.eltebex.chat_sdk.data.repository.form.entity.DbForm).\n"
                            + " Expected:\n" + _infoDbForm + "\n"
                            + " Found:\n" + _existingDbForm);
                }
                return new g.c(true, null);
            }
        }, "03ee339dcb9144462e29fcb144d3ca9f", "4cb8ccee748890e8b938974a802eae76");
        // Builds the helper config from config.a with name config.b and the callback above, then
        // config.c creates the helper that is returned.
        final DbOpenHelper.Config _sqliteConfig = DbOpenHelper.Config.builder(config.a)
                .name(config.b)
                .callback(_openCallback)
                .build();
        final DbOpenHelper _helper = config.c.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> j(Map autoMigrationSpecs) {
        // No migrations are supplied, whatever the spec map holds.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set o() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> p() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // FormDao is the only DAO listed, so its converters are the only ones registered.
        _typeConvertersMap.put(FormDao.class, FormDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
