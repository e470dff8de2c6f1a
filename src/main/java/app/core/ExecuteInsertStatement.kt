package app.core

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement as CompiledStatement

/**
 * Acquires a statement, binds the provided entity, executes it and returns the result,
 * releasing the statement afterwards.
 */
abstract class ExecuteInsertStatement internal constructor(
    database: RoomDatabase
) : SharedSQLiteStatement(database) {
    abstract fun bind(statement: CompiledStatement, entity: Any?)

    /**
     * Binds the entity to the shared statement, executes it and returns the result.
     */
    fun insertAndReturnId(entity: Any?): Int {
        val stmt = acquire()
        try {
            bind(stmt, entity)
            return stmt.executeInsert().toInt()
        } finally {
            // In finally, so the shared statement is released even when binding or execution
            // throws.
            release(stmt)
        }
    }
}
