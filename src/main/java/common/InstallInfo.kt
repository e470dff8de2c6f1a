/*
 * Compares the package's first-install and last-update times from the package manager; any update
 * since the install makes the two differ.
 */
package common

import android.content.Context

object InstallInfo {

    /**
     * True while the app runs the version it was installed with (no update since the install);
     * false when the package info cannot be read.
     */
    @JvmStatic
    fun isNewInstall(context: Context): Boolean {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.firstInstallTime == info.lastUpdateTime
        } catch (e: Exception) {
            false
        }
    }
}
