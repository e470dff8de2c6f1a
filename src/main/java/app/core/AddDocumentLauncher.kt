/*
 * Builds the intent for WelcomeStartDocActivityNew and starts it from the given activity; launch
 * is the same call under another name.
 */
package app.core

import android.app.Activity
import android.content.Intent
import org.fenromex.data.extra.ExtraAddDocument
import org.fenromex.ui.activity.WelcomeStartDocActivityNew
import kotlin.jvm.java

/**
 * Opens the screen that asks the user to add a first document (WelcomeStartDocActivityNew) with
 * its extra. An instance already on top of the task is reused instead of stacking a new one.
 */
object AddDocumentLauncher {

    /**
     * Key the receiving screen must use to read the extra back.
     */
    const val EXTRA = "extra_add_document"

    @JvmStatic
    fun start(activity: Activity, extra: ExtraAddDocument) {
        val intent = Intent(activity, WelcomeStartDocActivityNew::class.java)
        intent.putExtra(EXTRA, extra)
        // CLEAR_TOP first finishes any activities above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun launch(activity: Activity, extra: ExtraAddDocument) = start(activity, extra)
}
