/*
 * Builds at most one local notification per run about the user's stored fines and remembers which
 * fines it has already announced. doWork loads the fines and first looks for ones whose discount
 * period ends soon. Only when none of those is new does it count fines not seen before. Announced
 * decree IDs are kept in two string sets in the "local_push_fines" preferences. The single shared
 * document, or none when the fines span several, picks the driver, car or multi-check screen that
 * the notification opens. The run ends by marking the fines as checked.
 */
package org.fenromex.utils.push.local

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.TaskStackBuilder
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.ArticleStorage as AnalyticsHelper
import org.fenromex.utils.FinesWidget
import app.core.BrowserLauncher
import app.core.FinesRepository
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.fines.MultiCheckActivity
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity
import org.fenromex.utils.push.GcmListenerService
import java.util.Random

class ExistFinesWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Chooses the parent activity under the notification's target; Many stays when no single
     * document applies.
     */
    enum class DocPushType {
        Many, Driver, Auto
    }

    override fun doWork(): Result {
        val fines = FinesRepository.loadFines(applicationContext)
        if (fines.size > 0) {
            var title = ""
            var intent: Intent
            var pushType = DocPushType.Many
            val prefs = applicationContext.getSharedPreferences(
                "local_push_fines",
                Context.MODE_PRIVATE
            )
            //скидки в приоритете
            val now = System.currentTimeMillis()
            // finesCount counts every eligible fine, including ones announced before, while
            // saleCount counts only new ones.
            var finesCount = 0
            var saleCount = 0
            var saleDoc: DocInfoFines? = null
            // hasSaleDoc separates "nothing picked yet" from "reset because documents differ", so
            // for documents A, A, B, A the result stays null after B.
            var hasSaleDoc = false
            val saleOrders = HashSet<String>()
            // The set from getStringSet must not be changed in place, so it is copied first.
            saleOrders.addAll(prefs.getStringSet("local_push_sale_orders", HashSet()) as HashSet<String>)
            if (prefs.getBoolean("local_push_sale_enabled", true)) {
                for (fine in fines) {
                    val orderId = fine.decreeID
                    if (isEligibleForSalePush(fine, now)) {
                        if (orderId !in saleOrders) {
                            saleOrders.add(orderId)
                            saleCount++
                        }
                        if (saleDoc == null && !hasSaleDoc) {
                            saleDoc = fine.docInfo
                            hasSaleDoc = true
                        } else if (saleDoc != fine.docInfo) {
                            saleDoc = null
                        }
                        finesCount++
                    }
                }
            }

            // One new eligible fine is enough for a sale push, and the regular-fines branch and
            // its stored set are then skipped entirely.
            val isSale = saleCount > 0
            var newCount = 0
            var finesDoc: DocInfoFines? = null
            if (isSale) {
                prefs.edit()
                    .putStringSet("local_push_sale_orders", saleOrders)
                    .apply()
            } else if (prefs.getBoolean("local_push_fines_enabled", true)) {
                // Here the count is every fine, not only new ones: 5 fines with 1 new gives
                // newCount 1 but a text about 5.
                finesCount = fines.size
                val orders = HashSet<String>()
                orders.addAll(prefs.getStringSet("local_push_fine_orders", HashSet()) as HashSet<String>)
                var hasDoc = false
                for (fine in fines) {
                    val orderId = fine.decreeID
                    if (orderId !in orders) {
                        newCount++
                        orders.add(orderId)
                    }
                    if (finesDoc == null && !hasDoc) {
                        finesDoc = fine.docInfo
                        hasDoc = true
                    } else if (finesDoc != fine.docInfo) {
                        finesDoc = null
                    }
                }
                // The stored set is rewritten only when a new decree ID was added.
                if (newCount > 0) {
                    prefs.edit()
                        .putStringSet("local_push_fine_orders", orders)
                        .apply()
                }
            }

            if (isSale || newCount > 0) {
                // This value from 0 to 999 is both the notification id and an intent extra; a
                // repeated value replaces the earlier notification with that id.
                val pushId = Random().nextInt(1000)
                // Source 3 marks a sale push and 2 a regular one, and it is passed into each
                // target intent.
                val pushSource = if (isSale) 3 else 2

                val doc = if (isSale) saleDoc else finesDoc
                // Без явного doc покажем общий список
                if (doc != null) {
                    // Type "1" opens the driver screen and any other type opens the car screen;
                    // the document's name becomes the title only when it is not the default name.
                    if (doc.type == "1") {
                        if (!TextHelper.isDefaultDriverName(applicationContext, doc.name)) {
                            title = doc.name
                        }
                        pushType = DocPushType.Driver
                        intent = GcmListenerService.buildDriverFinesIntent(applicationContext, doc.index, pushId, doc, true, pushSource)
                    } else {
                        pushType = DocPushType.Auto
                        if (!TextHelper.isDefaultCarName(applicationContext, doc.name)) {
                            title = doc.name
                        }

                        intent = GcmListenerService.buildCarFinesIntent(applicationContext, doc.index,  pushId, doc, true, pushSource)
                    }
                } else {
                    intent =
                        MultiCheckActivity.createIntent(
                            applicationContext,
                            ExtraFineDocInfo(pushId, pushSource, true)
                        )
                }
                // If no document name was used, the title falls back to the app name.
                if (StringUtils.isEmpty(title)) {
                    title = applicationContext.getString(R.string.app_name)
                }
                // The text takes the count plus a word from finesPluralAdv or finesPlural, chosen
                // by TextHelper.pluralize for that count.
                val text = if (isSale) {
                    applicationContext.getString(
                        R.string.local_pushes_exist_fines_sale,
                        finesCount,
                        TextHelper.pluralize(
                            finesCount,
                            applicationContext.resources.getStringArray(R.array.finesPluralAdv)
                        )
                    )
                } else {
                    applicationContext.getString(
                        R.string.local_pushes_exist_fines,
                        finesCount,
                        TextHelper.pluralize(
                            finesCount,
                            applicationContext.resources.getStringArray(R.array.finesPlural)
                        )
                    )
                }
                val channelId = "id_fines_reminder"
                // The channel is created before the notification is built on it.
                GcmListenerService.createNotificationChannel(applicationContext, channelId, "Напоминание о штрафе")
                val builder = GcmListenerService.buildNotification(applicationContext, title, text, channelId)

                // The parent stack follows pushType, so Back from the target screen leads to the
                // matching list; the request code is a separate random value from 0 to 999.
                val resultPendingIntent = TaskStackBuilder.create(applicationContext).run {
                    addParentStack(
                        when (pushType) {
                            DocPushType.Many -> MultiCheckActivity::class.java
                            DocPushType.Driver -> MyFinesDriverListActivity::class.java
                            DocPushType.Auto -> MyFinesCarListActivity2::class.java
                        }
                    )
                    addNextIntent(intent)
                    getPendingIntent(
                        Random().nextInt(1000),
                        BrowserLauncher.pendingIntentFlags()
                    )
                }
                builder.setContentIntent(resultPendingIntent)
                builder.setAutoCancel(true)
                val mNotificationManager =
                    applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                mNotificationManager.notify(pushId, builder.build())
                FinesWidget.updateAllWidgets(applicationContext)

                if (isSale) {
                    AnalyticsHelper.reportLocalPushDiscountShown()
                } else {
                    AnalyticsHelper.reportLocalPushFineShown()
                }
            }
        }
        // Reached whether or not a notification was shown.
        FinesRepository.markChecked(applicationContext, true)

        return Result.success()
    }

    /**
     * A fine qualifies when it has a decree ID, isForSale reports true and its sale date is 20
     * hours to 6 days ahead, inclusive (72,000,000 to 518,400,000 ms). A date 2 days ahead
     * (172,800,000 ms) passes; one 10 hours ahead does not.
     */
    fun isEligibleForSalePush(fine: MyFineInfo, now: Long): Boolean {
        // An empty ID could not be tracked in the announced set, so such fines are never counted.
        if (StringUtils.isEmpty(fine.decreeID)) {
            return false
        }
        if (!fine.isForSale(now)) {
            return false
        }
        val millisToSale = fine.saleDateLong.toLong() - now
        return millisToSale in 20L * 60L * 60L * 1000L..6L * 24L * 60L * 60L * 1000L
    }
}
