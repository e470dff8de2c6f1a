/*
 * Runs the Inn table's SQL through Room. The constructor builds three adapters once; each binds an
 * entry's fields into a prepared insert, update or delete statement, and every write runs inside
 * its own transaction. Every read takes a pooled query, binds its arguments and passes it to
 * readAll, which turns each cursor row into an Inn, and then releases the statement. The LiveData
 * read is the exception: it keeps one statement for all its reruns and releases it only when the
 * callable is finalized.
 */
package app.core;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.fenromex.utils.db.Inn;

/**
 * The Room implementation of {@link InnDao} over the `Inn` table (id, number, name, count,
 * timestamp), in the form Room's generator writes it.
 */
public final class InnDao_Impl implements InnDao {
    private final RoomDatabase __db;

    /**
     * Binds all five columns through bindInn. nullif turns an id of 0 into NULL, and INSERT OR
     * REPLACE deletes any stored row the new one conflicts with before inserting.
     */
    private final EntityInsertionAdapter<Inn> __insertionAdapterOfInn;

    /**
     * Binds only the id, so the entry's other fields play no part in which row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter<Inn> __deletionAdapterOfInn;

    /**
     * Binds the five columns and then the id again as the WHERE argument at index 6. UPDATE OR
     * ABORT backs out the statement on a constraint conflict, and an id that matches no row
     * changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<Inn> __updateAdapterOfInn;

    public InnDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInn = new EntityInsertionAdapter<Inn>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Inn` (`id`,`number`,`name`,`count`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Inn value) {
                bindInn(stmt, value);
            }
        };
        this.__deletionAdapterOfInn = new EntityDeletionOrUpdateAdapter<Inn>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Inn` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Inn value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfInn = new EntityDeletionOrUpdateAdapter<Inn>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Inn` SET `id` = ?,`number` = ?,`name` = ?,`count` = ?,`timestamp` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Inn value) {
                bindInn(stmt, value);
                stmt.bindLong(6, value.id);
            }
        };
    }

    /**
     * Fills parameters 1 to 5 in the column order that the insert and update queries share, and
     * binds NULL for a null number, name or timestamp; count has no null case.
     */
    private static void bindInn(SupportSQLiteStatement stmt, Inn value) {
        stmt.bindLong(1, value.id);
        if (value.number == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.number);
        }
        if (value.name == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.count);
        if (value.timestamp == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, value.timestamp);
        }
    }

    @Override
    public long insert(Inn inn) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The entry's own id field is left unchanged, so for an entry with id 0 only this
            // return value carries the id SQLite assigned.
            long _result = __insertionAdapterOfInn.insertAndReturnId(inn);
            // Without this mark, endTransaction rolls the write back; if the adapter throws, the
            // mark is skipped and nothing is kept.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(Inn inn) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of changed rows that handle returns is not passed on to the caller.
            __updateAdapterOfInn.handle(inn);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(Inn inn) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfInn.handle(inn);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Inn> getAllInn() {
        // Takes a statement from Room's pool for zero arguments; the finally block below gives it
        // back after the read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Inn", 0);
        __db.assertNotSuspendingTransaction();
        try {
            return readAll(_statement);
        } finally {
            _statement.release();
        }
    }

    @Override
    public LiveData<List<Inn>> getAllInnLiveData() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Inn", 0);
        // Room reruns the callable on a background thread each time the Inn table is invalidated
        // and posts the new list; false means the query is not run inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"Inn"}, false, new Callable<List<Inn>>() {
            @Override
            public List<Inn> call() {
                return readAll(_statement);
            }

            @Override
            protected void finalize() {
                // One statement serves every rerun, so it can only be released once the callable
                // is unreachable and gets finalized.
                _statement.release();
            }
        });
    }

    @Override
    public Inn findById(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Inn WHERE id = ?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        try {
            List<Inn> _list = readAll(_statement);
            // Only the first row is kept; no rows gives null.
            return _list.isEmpty() ? null : _list.get(0);
        } finally {
            _statement.release();
        }
    }

    @Override
    public List<Inn> findByNumber(String number) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Inn WHERE number = ?", 1);
        // A null number binds NULL, and because number = NULL is never true in SQL, that case
        // gives an empty list.
        if (number == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, number);
        }
        __db.assertNotSuspendingTransaction();
        try {
            return readAll(_statement);
        } finally {
            _statement.release();
        }
    }

    private List<Inn> readAll(RoomSQLiteQuery statement) {
        // false turns off Room's option to copy the cursor first, and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final List<Inn> _result = new ArrayList<Inn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpNumber = _cursor.isNull(_cursorIndexOfNumber) ? null : _cursor.getString(_cursorIndexOfNumber);
                final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                final int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final Long _tmpTimestamp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp);
                // The constructor takes no id, so the id is set after creation from the id column.
                final Inn _item = new Inn(_tmpNumber, _tmpName, _tmpCount, _tmpTimestamp);
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * Inn's columns need no type converter, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
