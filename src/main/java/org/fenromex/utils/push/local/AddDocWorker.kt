/*
 * Background WorkManager job that calls PushNotifier.addDoc with the application context and
 * reports success once that call returns.
 */
package org.fenromex.utils.push.local

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.PushNotifier

class AddDocWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        PushNotifier.addDoc(applicationContext)

        return Result.success()
    }
}
