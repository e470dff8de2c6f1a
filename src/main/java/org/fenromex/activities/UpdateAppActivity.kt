/*
 * Gives activities rate-limited in-app updates. checkForUpdate asks the update manager for update
 * info at most once per configured interval and saves the query time in a private preference file.
 * When an update is available it starts an immediate update flow with request code 27. The
 * matching onActivityResult registers an install-state listener, which shows a restart snackbar
 * once the download finishes, and onDestroy unregisters that listener. The snackbar needs the
 * anchor view id stored by checkForUpdate.
 */
package main.java.org.fenromex.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import com.google.android.material.snackbar.Snackbar

import common.AppSettings
import common.AppUpdateInfo
import common.AppUpdateManager
import common.AppUpdateManagerFactory
import app.core.ResourceUtils as DimenUtils
import common.InstallState
import common.InstallStateUpdatedListener
import common.OnSuccessListener

import kotlin.math.abs

import org.fenromex.R

abstract class UpdateAppActivity : AnimationActivity() {

    private lateinit var appUpdateManager: AppUpdateManager
    private var installListener: InstallStateUpdatedListener? = null

    private var anchorViewId: Int = 0
    private lateinit var appUpdatesPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        appUpdatesPref = applicationContext.getSharedPreferences("in_app_update", Context.MODE_PRIVATE)
    }

    fun checkForUpdate(anchorViewId: Int) {
        // minimal interval between update queries, in seconds
        val updateFrequency = AppSettings(applicationContext).getUpdateCheckInterval()
        // A zero or negative interval turns update checks off.
        if (updateFrequency <= 0)
            return

        val currentTime: Long = System.currentTimeMillis()
        // The interval is in seconds and the timestamps are in milliseconds, so an interval of
        // 3600 needs a gap over 3,600,000 ms. abs also lets a saved time that is later than the
        // clock expire. A missing key reads as 0, so the first call always queries.
        if (abs(currentTime - appUpdatesPref.getLong("last_update_query_time", 0)) > updateFrequency * 1000) {
            this.anchorViewId = anchorViewId
            // Replacing the manager makes the later register, unregister and completeUpdate calls
            // act on this instance.
            appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                override fun onSuccess(appUpdateInfo: AppUpdateInfo) {
                    // The time is saved only after a successful query, so a failed query is tried
                    // again on the next call.
                    appUpdatesPref.edit().putLong("last_update_query_time", System.currentTimeMillis()).apply()
                    // 2: an update is available
                    if (appUpdateInfo.updateAvailability() == 2) {
                        // 0: immediate update flow
                        if (appUpdateInfo.isUpdateTypeAllowed(0)) {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                                0,
                                this@UpdateAppActivity,
                                27
                            )
                        }
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 27) {
            // The first result with code 27 registers the listener whatever its resultCode. The
            // failure toast is reached only when a listener already exists.
            if (installListener == null) {
                installListener = object : InstallStateUpdatedListener {
                    override fun onStateUpdate(state: InstallState) {
                        // 11: the update has been downloaded
                        if (state.installStatus() == 11) {
                            showRestartSnackbar()
                        }
                    }
                }
                appUpdateManager.registerListener(installListener!!)
            } else if (resultCode == 1) {
                // the update flow failed
                DimenUtils.showToast(this, R.string.In_App_Updates_Fail)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != installListener) {
            appUpdateManager.unregisterListener(installListener!!)
        }
    }

    fun showRestartSnackbar() {
        // Zero means checkForUpdate has not yet stored an anchor view id.
        if (0 != anchorViewId) {
            val view = findViewById<View>(anchorViewId)
            with(Snackbar.make(view, R.string.In_App_Updates_Downloaded, Snackbar.LENGTH_INDEFINITE)) {
                // completeUpdate runs only when the user taps the restart action.
                setAction(R.string.In_App_Updates_Restart) { appUpdateManager.completeUpdate() }
                show()
            }
        }
    }

}
