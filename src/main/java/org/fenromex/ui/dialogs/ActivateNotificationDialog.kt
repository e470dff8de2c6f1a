/*
 * Shows the activate-notification layout as a dialog whose button passes the show_system_dialog
 * argument to notifyMainActivity, which then asks for the permission or opens the notification
 * settings.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.fenromex.R

class ActivateNotificationDialog : NotificationDialogBase() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_activate_notification, null)

        val btnActivateNotification = view.findViewById<View>(R.id.btnActivateNotification)
        btnActivateNotification.setOnClickListener { onActivateClick(this) }

        return view
    }

    companion object {
        private fun onActivateClick(dialog: ActivateNotificationDialog) {
            // requireArguments throws if no Bundle was set; showIfNeeded always sets one with this
            // key.
            notifyMainActivity(dialog, dialog.requireArguments().getBoolean("show_system_dialog"))
        }
    }
}
