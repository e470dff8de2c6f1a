/*
 * Base for the notification prompts: a back-button cancel is reported to analytics, and the
 * companion decides when and which prompt to show. showIfNeeded shows at most one prompt under the
 * tag DialogNotificationCommon. It needs at least five days since the last recorded time, and it
 * chooses the dialog class from the A/B variation. notifyMainActivity is what the prompt buttons
 * call: it asks MainActivity for the system permission or opens the notification settings, then
 * closes the dialog.
 */
package org.fenromex.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import org.obnevik.analytics_lib.ABTest
import org.fenromex.MyApplication
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.MainActivity
import org.fenromex.ui.fragments.DialogFragmentNotificationTest
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.PreferencesProvider

abstract class NotificationDialogBase : DialogFragment() {

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        AnalyticsHelper.reportFinesDialogCancelClick("Кнопка назад")
    }

    companion object {

        fun showIfNeeded(activity: AnimationActivity, fromOpenApp: Boolean): Boolean {
            val settings = PreferencesProvider.getPreferences(activity)
            // Stops if the activity is finishing or a prompt under the shared tag is already
            // added.
            if (!activity.isFinishing && activity.supportFragmentManager.findFragmentByTag("DialogNotificationCommon") == null) {
                // если прошло время с прошлого показа диалога
                val lastOfferRateTime = settings.getLong("last_show_dialog_time", 0)
                // 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which is five days; the prompt is also
                // skipped while the activity is paused.
                if (AppUtils.isIntervalExceededFromNow(lastOfferRateTime, 5 * 24 * 60 * 60 * 1000L) && !activity.paused) {
                    // запомним время показа диалога
                    settings.edit().putLong("last_show_dialog_time", System.currentTimeMillis()).apply()
                    // в зависимости от АБ теста и диалого
                    val class1 = when (MyApplication.Companion.getVariation(activity)) {
                        ABTest.Variation.Test -> BottomDialogNotificationList::class.java
                        // Test1 shows no dialog. On app open it asks MainActivity for the
                        // permission directly and returns true; otherwise it returns false.
                        ABTest.Variation.Test1 -> {
                            if (fromOpenApp) {
                                if (activity is MainActivity) {
                                    activity.launchNotificationPermissionRequest()
                                }
                                return true
                            } else
                                return false
                        }
                        ABTest.Variation.Test2 -> DialogFragmentNotificationTest::class.java
                        else -> ActivateNotificationDialog::class.java
                    }
                    AnalyticsHelper.reportFinesDialogShown()
                    // если нужно показать диалог
                    val dialog = class1.constructors[0].newInstance() as DialogFragment
                    val bundle = Bundle()
                    // ActivateNotificationDialog reads this flag when its button is pressed.
                    bundle.putBoolean("show_system_dialog", fromOpenApp)
                    dialog.arguments = bundle
                    // покажем диалог
                    dialog.show(activity.supportFragmentManager, "DialogNotificationCommon")
                    return true
                }
            }
            return false
        }

        fun notifyMainActivity(dialog: DialogFragment?, show_system_dialog: Boolean) {
            // если нужно включить нотификации
            val act = dialog?.activity
            // If the host is not MainActivity, nothing happens and the dialog stays open.
            if (act is MainActivity) {
                if (show_system_dialog)
                    act.launchNotificationPermissionRequest()
                else
                    act.launchNotificationSettings()
                // закрываем диалог
                dialog?.dismiss()
            }
        }

    }

}
