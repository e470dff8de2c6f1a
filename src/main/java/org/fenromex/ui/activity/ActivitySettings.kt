/*
 * Shows a Compose settings screen with two buttons: one for notification settings and one for the
 * language dialog. When notification permission is already granted, the notification button opens
 * the push settings screen directly. Otherwise it launches the system notification settings
 * through a result launcher. On return, that launcher's callback re-reads the permission and
 * either opens push settings and reports the grant, or shows an error message. The
 * profile-settings analytics event is sent only when restored is false.
 */
package org.fenromex.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.core.ArticleStorage as AnalyticsHelper
import app.core.BrowserLauncher
import app.core.IntentExtrasReader
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.DefaultTopAppBar
import org.fenromex.ui.compose.LayoutWithoutPadding
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.compose.WhiteRoundedButton
import org.fenromex.ui.dialogs.BottomDialogTheme
import org.fenromex.utils.push.GcmListenerService

/**
 * Activity настроек приложения.
 */
class ActivitySettings : AnimationActivity() {

    /** Лаунчер открытия настроек нотификаций. */
    private lateinit var resultLauncherNotification: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!restored) {
            AnalyticsHelper.reportProfileSettings()
        }

        // This is registered in onCreate because AndroidX only allows registerForActivityResult
        // before the activity reaches STARTED. Registering later, from the click handler, would
        // throw.
        resultLauncherNotification =
            registerForActivityResult(StartActivityForResultContract()) { _ ->
                if (GcmListenerService.hasNotificationPermission(applicationContext)) {
                    launchPushSettings()

                    // The grant is reported only on this return path, not when permission was
                    // already held at click time.
                    AnalyticsHelper.reportPushPermission(applicationContext, true)
                } else {
                    showNotificationError()
                }
            }

        setContent {
            SettingsView()
        }
    }

    @Composable
    fun SettingsView() {
        AppTheme {
            Scaffold(
                topBar = {
                    DefaultTopAppBar(stringResource(R.string.ActivitySettingsTitle), onClickNav = {
                        dismissAndClose()
                    }) {}
                }) { paddings ->
                MainFormColumn(
                    Modifier.padding(
                        start = dimensionResource(R.dimen.Common_Padding_16dp),
                        end = dimensionResource(R.dimen.Common_Padding_16dp),
                        top = dimensionResource(R.dimen.Common_Padding_4dp)
                    ),
                    bottomBarPadding = paddings.calculateBottomPadding()
                ) {
                    LayoutWithoutPadding {
                        WhiteRoundedButton(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
                            {
                                // The permission is checked again on each click, so once it is
                                // granted the button goes straight to push settings without the
                                // system settings detour.
                                if (GcmListenerService.hasNotificationPermission(applicationContext)) {
                                    launchPushSettings()
                                } else {
                                    // Building the intent or launching it may throw, for example
                                    // when no activity handles the intent. Any exception ends in
                                    // the same error message.
                                    try {
                                        val intent =
                                            BrowserLauncher.notificationSettingsIntent(this@ActivitySettings)

                                        resultLauncherNotification.launch(intent)
                                    } catch (_: Exception) {
                                        showNotificationError()
                                    }
                                }
                            }
                        ) {
                            Text(stringResource(R.string.ActivitySettingsSubTitle))
                        }
                    }

                    LayoutWithoutPadding {
                        WhiteRoundedButton(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
                            {
                                // Opens the language dialog through BottomDialogTheme with this
                                // activity; unlike the button above, no permission check applies.
                                BottomDialogTheme.show(this@ActivitySettings)
                            }
                        ) {
                            Text(stringResource(R.string.BottomSheetLanguageTitle))
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the launcher callback and the click handler's catch block, so both failures show
     * the same PermissionNotificationError string.
     */
    private fun showNotificationError() {
        IntentExtrasReader.showMessage(
            this@ActivitySettings,
            R.string.PermissionNotificationError,
        )
    }

    /**
     * Explicit intent to ActivityPushSettings, reached from the click handler and from the
     * launcher callback once permission is held.
     */
    private fun launchPushSettings() {
        startActivity(Intent(this, ActivityPushSettings::class.java))
    }

}
