/*
 * Fetches the current Firebase Cloud Messaging token in a background WorkManager job and decides
 * whether it must be registered again. enqueueRegistration schedules one unique one-time job.
 * doWork asks FirebaseMessaging for the token, and handleTokenTask compares the delivered token
 * with the one held by PushPrefsHelper. A matching token calls PushManager.enablePush only when
 * the job was enqueued with the rewrite flag. A different token is given to AppsFlyer as its
 * uninstall token, the push preferences are cleared and PushManager.startUpdateToken is called.
 */
package org.fenromex.utils.push

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import app.core.Logger
import app.core.TextHelper
import org.fenromex.utils.helper.PushPrefsHelper
import java.io.IOException

class PushRegistrationWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private const val TAG = "RegistToken"
        private const val KEY_REWRITE_DOCS = "RewriteDocs"
        private const val WORK_NAME = "RegistPushToken"

        /**
         * Runs from the token task's completion listener; a failed task or a blank token leaves it
         * with nothing to do.
         */
        fun handleTokenTask(worker: PushRegistrationWorker, task: Task<String>) {
            if (task.isSuccessful) {
                val token = task.result
                if (!TextHelper.isBlank(token)) {
                    try {
                        Logger.debug(TAG, "Token = $token")
                        val prefsHelper = PushPrefsHelper.getInstance(worker.applicationContext)
                        // A match means this token was handled before, so nothing is re-sent; the
                        // rewrite flag, false when the input data lacks the key, still forces
                        // enablePush.
                        if (token == prefsHelper.token) {
                            Logger.info(TAG, "Already sent to RPH")
                            val rewriteDocs = worker.inputData.getBoolean(KEY_REWRITE_DOCS, false)
                            if (rewriteDocs) {
                                PushManager.enablePush(worker.applicationContext)
                            }
                        } else {
                            AppsFlyerLib.getInstance()
                                .updateServerUninstallToken(worker.applicationContext, token)

                            // The stored preferences are cleared before the new token goes to
                            // PushManager.startUpdateToken.
                            prefsHelper.clear()
                            PushManager.startUpdateToken(worker.applicationContext, token)
                            Logger.debug(TAG, "Send to fines")
                        }
                    } catch (e: IOException) {
                        Logger.info(TAG, "Get token exception: " + e.message)
                    }
                }
            }
        }

        fun enqueueRegistration(context: Context, rewriteDocs: Boolean) {
            val inputData = Data.Builder()
                .putBoolean(KEY_REWRITE_DOCS, rewriteDocs)
                .build()

            val repeatRequest = OneTimeWorkRequest.Builder(PushRegistrationWorker::class.java)
                .addTag(TAG)
                .setInputData(inputData)
                .build()

            // REPLACE under a fixed name cancels any pending or running registration job, so only
            // the latest rewrite flag takes effect.
            WorkManager.getInstance(context).beginUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                repeatRequest
            ).enqueue()
        }
    }

    override fun doWork(): Result {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            handleTokenTask(this, it)
        }
        // Success is returned as soon as the listener is attached, before the token arrives.
        return Result.success()
    }
}
