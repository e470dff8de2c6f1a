/*
 * Background WorkManager job that makes a new OsagoContinuer on each run, calls continueOsago with
 * the application context, then reports success.
 */
package org.fenromex.utils.push.local

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.OsagoContinuer

class ContinueOsagoWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        OsagoContinuer().continueOsago(applicationContext)
        return Result.success()
    }
}
