/*
 * Supplies a device identifier and package info. getAndroidId resolves the ID once per process: it
 * prefers a value saved under "di" in the DeviceHelper preferences, otherwise reads
 * Settings.Secure.ANDROID_ID, saves it and keeps it in memory.
 */
package app.core

import android.content.Context
import app.core.CrashReporter2 as CrashLogger
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.provider.Settings

object DeviceInfo {
    private var androidId: String? = null

    @JvmStatic
    fun getAndroidId(context: Context): String? {
        if (androidId == null) {
            // Set first so the fallback stays in place if the lookup below throws.
            androidId = "NoAndroidId"
            val sharedPreferences = context.getSharedPreferences("DeviceHelper", Context.MODE_PRIVATE)
            val dId = sharedPreferences.getString("di", "")!!
            if (dId.isEmpty()) {
                try {

                    androidId = Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )

                    if (androidId == null) {
                        androidId = "NoAndroidId"
                        CrashLogger.getInstance().logError("DeviceInfo", "No Android ID", Exception("Android ID is null"))
                    }
                } catch (e: Exception) {
                    CrashLogger.getInstance().logError("DeviceInfo", "No Android ID", e)
                }
                // Whatever value was reached, the fallback included, is persisted, so later
                // processes read it from preferences instead of querying Settings.
                sharedPreferences.edit().putString("di", androidId).apply()
            } else {
                androidId = dId
            }
        }
        return androidId
    }

    @JvmStatic
    fun getPackageInfo2(context: Context): PackageInfo {
        var packageInfo: PackageInfo
        try {
            @Suppress("DEPRECATION")
            packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // When the package can't be found, a placeholder with only the package name and
            // versionCode -1 is returned instead of throwing.
            packageInfo = PackageInfo()
            packageInfo.packageName = context.packageName
            packageInfo.versionCode = -1
        }

        if (packageInfo.versionName == null)
            packageInfo.versionName = "unknown"
        return packageInfo
    }
}
