/*
 * Declares the Inn table's reads and writes, which InnDao_Impl runs against the database with one
 * entry per write.
 */
package app.core;

import androidx.lifecycle.LiveData;

import java.util.List;

import org.fenromex.utils.db.Inn;

/**
 * Access to the Inn table of the app's database: all entries, one by id, those with a number, and
 * insert, update and delete of one entry. The calls are synchronous and must not run on the main
 * thread; the LiveData one delivers the list from a background thread on every change of the table.
 */
public interface InnDao {

    List<Inn> getAllInn();

    LiveData<List<Inn>> getAllInnLiveData();

    /**
     * Gives null when no row has this id, because InnDao_Impl keeps only the first row of the
     * query.
     */
    Inn findById(long id);

    List<Inn> findByNumber(String number);

    /** Returns the row id of the stored entry; an id of 0 makes the table pick a new one. */
    long insert(Inn inn);

    void update(Inn inn);

    void delete(Inn inn);
}
