/*
 * Application class that sets the saved night mode at start, before AppInitializer runs. It
 * configures the shared ABTest once, on first need, whether that is activity creation,
 * getVariation or setVariation. It holds a per-process first-resume flag that screens read and
 * clear. It answers fixed build switches and fines/OSAGO questions from the companion and the
 * instance. Theme and A/B choices go to shared preferences with apply, so writes finish in the
 * background.
 */
package org.fenromex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import app.core.AppInitializer
import app.core.FinesHelper
import app.core.SharingDataStore
import org.fenromex.data.items.fine.MyFineInfo
import org.obnevik.analytics_lib.ABTest
import java.util.concurrent.TimeUnit

/**
 * The application: keeps the chosen night mode, the A/B variation and the first-resume flag, and answers the
 * build switches that screens ask for.
 */
class MyApplication : Application(), Configuration.Provider {
    /**
     * True from process start until a caller passes false to setFirstResume; nothing here sets it
     * back.
     */
    private var firstResume = true

    override fun onCreate() {
        super.onCreate()
        // Set before AppInitializer.init and before any activity exists, so the first screen
        // already opens in the saved mode.
        AppCompatDelegate.setDefaultNightMode(getTheme(this))
        AppInitializer.init(this)
    }

    /** WorkManager starts on first use with its default configuration. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** Called from every activity's onCreate; a new process starts with the first resume still ahead. */
    fun onActivityCreate() {
        // Runs on every activity creation; after the first time initAbTest returns at once.
        initAbTest()
    }

    fun isFirstResume(): Boolean = firstResume

    fun setFirstResume(firstResume: Boolean) {
        this.firstResume = firstResume
    }

    /** Refreshes the share texts and link from the server before a share. */
    fun prepareShare() {
        SharingDataStore.forceCheckUpdate(this)
    }

    /** True when a saved document holds a fine that is not marked paid. */
    fun hasUnpaidFines(): Boolean =
        FinesHelper.getInstance(this).finesData.value?.any { list -> list.fines.filterIsInstance<MyFineInfo>().any { !it.markPaid } } == true

    /** True when the OSAGO policy ends within [OSAGO_EXPIRING_DAYS] days of now, or has ended. */
    fun isOsagoExpiring(endDate: Long): Boolean =
        endDate - System.currentTimeMillis() <= TimeUnit.DAYS.toMillis(OSAGO_EXPIRING_DAYS)

    companion object {
        // Key in the default shared preferences; getTheme reads it and setTheme writes it.
        private const val THEME_KEY = "app_theme_mode"
        // Compared in milliseconds by isOsagoExpiring. An end date 10 days ahead gives 10 ≤ 30 and
        // counts as expiring. A past end date gives a negative gap and also counts. One 31 days
        // ahead does not.
        private const val OSAGO_EXPIRING_DAYS = 30L
        private const val AB_TEST_NAME = "notification_dialog"

        @JvmStatic fun isDemoMode(): Boolean = false

        // BuildConfig.DEBUG is false in this build, so this returns false.
        @JvmStatic fun isTest(): Boolean = BuildConfig.DEBUG

        @JvmStatic fun isFromCache(): Boolean = false

        @JvmStatic fun isUseServer(): Boolean = true

        @JvmStatic fun isSyncAvailable(): Boolean = false

        /** Nothing to prepare before an activity is created in this build. */
        @JvmStatic fun beforeActivityCreate() {}

        @JvmStatic fun getVariation(context: Context): ABTest.Variation {
            // Configures ABTest first, so the variation is never read from an uninitialised test.
            initAbTest()
            return ABTest.getVariation(context)
        }

        /** Stores the variation under the test's key and makes it the current one. */
        @JvmStatic fun setVariation(preferences: SharedPreferences, variation: ABTest.Variation) {
            // The preference key is asked for only after the test is configured.
            initAbTest()
            preferences.edit().putString(ABTest.getPreferenceKey(), variation.name).apply()
            ABTest.currentVariation = variation
        }

        /** Night mode: -1 follows the system, 1 is light, 2 is dark (AppCompatDelegate's modes). */
        @JvmStatic fun getTheme(context: Context): Int =
            PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_KEY, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        @JvmStatic fun setTheme(activity: Activity, mode: Int) {
            // Saved with apply and then set on AppCompatDelegate at once, so open AppCompat
            // screens switch now and getTheme restores the mode on the next start.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(THEME_KEY, mode).apply()
            AppCompatDelegate.setDefaultNightMode(mode)
        }

        @Synchronized private fun initAbTest() {
            // A non-null testName means ABTest is already set up; @Synchronized keeps two threads
            // from both configuring it.
            if (ABTest.testName != null) return
            // Four variations, each with an equal share of 25.
            ABTest.init(
                AB_TEST_NAME,
                hashMapOf(
                    ABTest.Variation.Control to ABTest.VariationShare(25, "Control"),
                    ABTest.Variation.Test to ABTest.VariationShare(25, "Test"),
                    ABTest.Variation.Test1 to ABTest.VariationShare(25, "Test1"),
                    ABTest.Variation.Test2 to ABTest.VariationShare(25, "Test2")
                ),
                0
            )
        }
    }
}
