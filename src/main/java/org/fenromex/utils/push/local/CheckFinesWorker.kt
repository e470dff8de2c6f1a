/*
 * Background WorkManager job that runs LocalPushChecker.checkFines and then checkExisting on the
 * application context, reporting success once both return.
 */
package org.fenromex.utils.push.local

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.LocalPushChecker

class CheckFinesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        LocalPushChecker.checkFines(applicationContext)
        LocalPushChecker.checkExisting(applicationContext)

        return Result.success()
    }
}
