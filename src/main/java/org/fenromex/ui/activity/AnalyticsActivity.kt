/*
 * Base activity that feeds lifecycle timing to analytics. onResume records the elapsed-realtime
 * moment, and onPause reports it through AnalyticsHelper.reportTimeInApp and then clears it.
 * onStart checks for a new session, and onResume also reports retention. createTime holds when the
 * screen was first created and survives recreation through the instance bundle. The class also
 * gives subclasses one back hook, onBackAction, and helpers for reading ActivityResult values.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AnalyticsTracker
import org.fenromex.MyApplication

abstract class AnalyticsActivity : AppCompatActivity() {
	private var resumedAt: Long = 0
	var createTime: Long = 0
		private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onPreCreate runs after the superclass onCreate, before the application is notified and
        // before createTime is set.
        onPreCreate()
        val app = application
        if (app is MyApplication) {
            app.onActivityCreate()
        }
        // Keeps the first creation time across recreation; only a fresh start reads the clock. A
        // bundle without the key gives 0.
        createTime = savedInstanceState?.getLong(KEY_FORM_CREATE_TIME, 0L)
            ?: SystemClock.elapsedRealtime()
    }

	open fun onPreCreate() {}

    /**
     * Android 13 and later use OnBackInvokedDispatcher; earlier versions use an
     * OnBackPressedCallback tied to this activity's lifecycle. Both call onBackAction, and each
     * call adds another callback, so register once.
     */
    fun registerBackHandler() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) { onBackAction() }
        } else {
			onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
				override fun handleOnBackPressed() {
					onBackAction()
				}
			})
        }
    }

    open fun onBackAction() {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_FORM_CREATE_TIME, createTime)
    }

    override fun onPause() {
        AnalyticsHelper.reportTimeInApp(resumedAt)

        // Clearing it means each resumed period is reported once.
        resumedAt = 0L
        super.onPause()

		AnalyticsTracker.markSessionStart()
    }

    override fun onResume() {
        super.onResume()
        resumedAt = SystemClock.elapsedRealtime()

		AnalyticsTracker.reportRetention(this)
    }

	override fun onStart() {
		super.onStart()
		AnalyticsTracker.checkNewSession()
	}

    /**
     * With runAnalytics true, onPause and onStop are called directly first, so the time-in-app
     * report goes out before finishing.
     */
    fun closeScreen(runAnalytics: Boolean) {
        if (runAnalytics) {
            onPause()
            onStop()
        }
        finish()
    }

    fun isResultOk(activityResult: ActivityResult?): Boolean {
        return activityResult != null && activityResult.resultCode == Activity.RESULT_OK
    }

    /**
     * True only for RESULT_OK with a non-null data intent.
     */
    fun hasResultData(activityResult: ActivityResult): Boolean {
        return isResultOk(activityResult)
                && activityResult.data != null
    }

    companion object {
        private const val KEY_FORM_CREATE_TIME = "form_create_time"
    }
}
