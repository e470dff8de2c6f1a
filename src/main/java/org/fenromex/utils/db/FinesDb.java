package org.fenromex.utils.db;

import androidx.room.RoomDatabase;

import app.core.InnDao;

/**
 * Base (SQLite) of application.
 */
public abstract class FinesDb extends RoomDatabase {

    /**
     * @return DAO of the Inn table.
     */
    public abstract InnDao innDao();

}
