/*
 * Adds a flexible in-app update check to activities that extend this base class. A subclass calls
 * checkAppUpdates with the id of a view that will anchor a snackbar. The check runs only when the
 * configured interval has passed since the last recorded query. If an update is available and
 * allowed as flexible, it starts the Play update flow through the launcher registered in onCreate.
 * When the user accepts, the launcher callback registers an install state listener that shows a
 * snackbar once the download finishes, and the snackbar's action calls completeUpdate. onCreate
 * must run before checkAppUpdates because it sets up the manager, preferences and launcher.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.core.ResourceUtils
import app.core.SharingDataStore
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import org.fenromex.R
import kotlin.math.abs

abstract class UpdateAppActivity : AnimationActivity() {

    /**
     * Created on the first accepted update flow and kept for the activity's lifetime so onDestroy
     * can unregister it; null means no listener was ever registered.
     */
    private var installStateListener: InstallStateUpdatedListener? = null
    /**
     * Id of the view the download snackbar attaches to; it stays 0 until a check passes the
     * throttle, and 0 suppresses the snackbar.
     */
    private var snackbarViewId: Int = 0

    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var appUpdatesPref: SharedPreferences
    private lateinit var activityResultLauncherInAppUpdates: ActivityResultLauncher<IntentSenderRequest>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        appUpdatesPref = applicationContext.getSharedPreferences("in_app_update", Context.MODE_PRIVATE)

        // Registered in onCreate, before the activity starts, as the Activity Result API requires;
        // the callback receives the outcome of the update consent dialog.
        activityResultLauncherInAppUpdates =
            registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                try {
                    // RESULT_OK means the user accepted the flexible download, and the Play core
                    // failure code shows a toast; any other code, such as a cancel, is ignored.
                    if (result.resultCode == Activity.RESULT_OK) {
                        // The null check stops repeated accepted flows from registering a second
                        // listener, so one download produces one snackbar.
                        if (installStateListener == null) {
                            installStateListener = object : InstallStateUpdatedListener {
                                override fun onStateUpdate(state: InstallState) {
                                    if (state.installStatus() ==
                                        InstallStatus.DOWNLOADED
                                    ) {
                                        showDownloadedSnackbar()
                                    }
                                }
                            }
                            if (installStateListener != null) {
                                appUpdateManager.registerListener(installStateListener!!)
                            }
                        }
                    } else if (result.resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                        ResourceUtils.showToast(this, R.string.In_App_Updates_Fail)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

    }

    public override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if a listener was created, so activities that never accepted an update
        // skip the call.
        if (installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener!!)
        }
    }

    private fun onRestartClicked(view: View) {
        // Asks the update manager to install the downloaded update, which restarts the app.
        appUpdateManager.completeUpdate()
    }

    /**
     * The timestamp is stored only inside the success listener, so a failed lookup does not use up
     * the interval; the snackbar anchor is saved only when the check actually runs.
     */
    fun checkAppUpdates(viewId: Int) {
        val interval = SharingDataStore(applicationContext).getDelayMillis()

        // A zero or negative interval turns update checks off entirely.
        if (interval > 0) {
            val currentTime = System.currentTimeMillis()
            val lastQueryTime = appUpdatesPref.getLong("last_update_query_time", 0)

            // The interval is multiplied by 1000 to compare with millisecond timestamps: with 3600
            // and a last query at t, the next check runs only after t + 3600000. With no stored
            // time the default 0 makes the first check run at once.
            if (abs(currentTime - lastQueryTime) > interval * 1000) {
                snackbarViewId = viewId

                appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

                val appUpdateInfoTask = appUpdateManager.appUpdateInfo

                // Checks that the platform will allow the specified type of update.
                appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->

                    appUpdatesPref.edit().putLong("last_update_query_time", System.currentTimeMillis()).apply()

                    // Only flexible updates are started, so the app stays usable while the
                    // download continues in the background.
                    if (
                        (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                    ) {
                        // Exceptions from starting the flow are only logged; the query time
                        // already written keeps further checks off until the interval passes
                        // again.
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                activityResultLauncherInAppUpdates,
                                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(),
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun showDownloadedSnackbar() {
        val viewId = snackbarViewId
        // The view is looked up only when the download finishes, so the id must exist in the
        // layout at that moment; LENGTH_INDEFINITE keeps the snackbar visible until the user acts
        // or it is replaced.
        if (viewId != 0) {
            val snackbar = Snackbar.make(
                findViewById<View>(viewId),
                R.string.In_App_Updates_Downloaded,
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(R.string.In_App_Updates_Restart) { view -> onRestartClicked(view) }
            snackbar.show()
        }
    }

    companion object {
        const val UPDATE_REQUEST_CODE = 8
    }
}
