/*
 * Backs up one shared-preferences file through the platform backup service and reports quota
 * overruns and restores to ArticleStorage after the standard handling.
 */
package org.fenromex.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import app.core.ArticleStorage;

public class TheBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper myPrefs = new SharedPreferencesBackupHelper(this, "MyFinesUserData");
        // The key "myprefs" tags this helper's entities in the backup data, so restored data
        // reaches the helper only while the key stays the same.
        addHelper("myprefs", myPrefs);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        super.onBackup(oldState, data, newState);
    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        super.onQuotaExceeded(backupDataBytes, quotaBytes);
        // Any Throwable from reporting is swallowed, so the report cannot fail the backup
        // callback.
        try {
            ArticleStorage.reportBackupLimitReached();
        } catch (Throwable th) {}
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        // Restore runs first so the preferences are written before the restore is reported.
        super.onRestore(data, appVersionCode, newState);
        try {
            ArticleStorage.reportBackupRestore();

        } catch (Throwable th) {}
    }
}
