/*
 * Home-screen widget provider. Each update builds one RemoteViews from the widget layout, wires
 * the check button to open Welcome, fills in the fines count, and pushes the same views to every
 * given widget id. The system reaches it through onUpdate; other code calls updateAllWidgets to
 * refresh all instances. onEnabled only reports an analytics event.
 */
package org.fenromex.utils

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.core.ArticleStorage as AnalyticsHelper
import app.core.BrowserLauncher
import app.core.ContextColors
import app.core.FinesRepository
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.ui.activity.Welcome

class FinesWidget : AppWidgetProvider() {

    companion object {
        /**
         * Does nothing for a null context; otherwise it refreshes every id registered for this
         * provider.
         */
        fun updateAllWidgets(context: Context?) {
            context?.let {
                val widgetManager = AppWidgetManager.getInstance(context)
                widgetManager?.let {
                    val componentName = ComponentName(context, FinesWidget::class.java)
                    updateWidgets(context, it, it.getAppWidgetIds(componentName))
                }
            }
        }

        /**
         * Skips everything if the manager or the id array is null.
         */
        private fun updateWidgetIds(widgetId: IntArray?, widgetManager: AppWidgetManager?, rViews: RemoteViews) {
            widgetManager?.let { manager ->
                widgetId?.let {
                    for (id in it) manager.updateAppWidget(id, rViews)
                }
            }
        }

        /**
         * With zero fines it shows the no-fines text in the secondary colour. Otherwise it uses
         * the error colour and the count, with the noun form chosen by pluralForm; either text is
         * then capitalized.
         */
        private fun setFinesCount(context: Context, rViews: RemoteViews) {
            val fines = FinesRepository.getFines(context)
            var text = context.getString(R.string.my_fines_document_no_fines)
            if (fines.size > 0) {
                rViews.setTextColor(R.id.tvFinesCount, ContextColors.getColor(context, R.color.errorColor))
                val suffix = StringUtils.pluralForm(fines.size, arrayOf("штраф", "штрафа", "штрафов"))
                text = context.getString(R.string.my_fines_document_fines_count, fines.size, suffix)
            } else rViews.setTextColor(R.id.tvFinesCount, ContextColors.getColor(context, R.color.my_secondary_text_default_material_light))

            text = TextHelper.capitalize(text)
            rViews.setTextViewText(R.id.tvFinesCount, text)
        }

        private fun setCheckFinesClick(context: Context, rViews: RemoteViews) {
            val notificationIntent = Intent(context, Welcome::class.java)
            notificationIntent.action = "org.fenromex.checkFines.widget"
            notificationIntent.setPackage(context.packageName)
            // CLEAR_TASK with NEW_TASK starts Welcome in a fresh task; the custom action tells
            // Welcome the launch came from the widget.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Request code 10 and the flags from pendingFlags decide which PendingIntent this is.
            rViews.setOnClickPendingIntent(R.id.btnWidgetCheckFines, PendingIntent.getActivity(
                    context,
                    10, notificationIntent,
                    BrowserLauncher.pendingFlags()))
        }

        private fun updateWidgets(context: Context?, widgetManager: AppWidgetManager?, widgetId: IntArray?) {
            context?.let {
                // Built fresh each time, so the click and the count are always set together before
                // any update.
                val remoteViews = RemoteViews(context.packageName, R.layout.fines_widget)

                setCheckFinesClick(context, remoteViews)
                setFinesCount(context, remoteViews)

                updateWidgetIds(widgetId, widgetManager, remoteViews)
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // The system calls onEnabled when the first instance is placed.
        AnalyticsHelper.reportWidgetAdded()
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Rebuilds only the ids the system passed in.
        FinesWidget.updateWidgets(context, appWidgetManager, appWidgetIds)
    }

}
