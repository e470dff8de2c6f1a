/*
 * Stores Inn records in a Room database named "FinesDb" and sends every read, insert, update and
 * delete through its innDao. The three *InBackground methods each start a new thread, and they
 * return before the write finishes. removeInn suspends on the app's background dispatcher. The
 * remaining methods run the DAO call on the caller's thread and return its result directly.
 */
package org.fenromex.utils.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import app.core.AppDispatchers
import app.core.DatabaseProvider
import kotlinx.coroutines.withContext

class DatabaseHelper private constructor(context: Context) {
    companion object : DatabaseProvider<DatabaseHelper, Context>(::DatabaseHelper)

    private val database: FinesDb =
        Room
            .databaseBuilder(context, FinesDb::class.java, "FinesDb")
            .build()

    fun updateInnNoteInBackground(
        id: Long,
        name: String?,
    ) {
        // The caller gets no result or error back; if no row has this id, nothing is written.
        Thread {
            val inn = getInnById(id)
            if (inn != null) {
                inn.name = name
                database.innDao().update(inn)
            }
        }.start()
    }

    fun updateInnStatusInBackground(
        number: String?,
        count: Int,
    ) {
        Thread {
            val inn = getInnByNumber(number)
            if (inn != null) {
                inn.count = count
                // The timestamp is stored in whole seconds, so 5_999 ms becomes 5.
                inn.timestamp = System.currentTimeMillis() / 1000
                database.innDao().update(inn)
            }
        }.start()
    }

    fun saveInnInBackground(inn: Inn?) {
        Thread {
            database.innDao().update(inn)
        }.start()
    }

    fun insertInn(inn: Inn?): Long = database.innDao().insert(inn)

    fun getInnById(id: Long): Inn? = database.innDao().findById(id)

    fun getInnByNumber(number: String?): Inn? {
        val list = database.innDao().findByNumber(number)
        // If several rows share the number, the first one the DAO returns wins; a null or empty
        // list gives null.
        return if (list != null && list.isNotEmpty()) {
            return list[0]
        } else {
            null
        }
    }

    fun getAllInn(): List<Inn> {
        val list = database.innDao().allInn
        return list
    }

    fun getAllInnLiveData(): LiveData<List<Inn>> {
        val data = database.innDao().allInnLiveData
        return data
    }

    suspend fun removeInn(inn: Inn?) {
        withContext(AppDispatchers.backgroundDispatcher) {
            database.innDao().delete(inn)
        }
    }
}
