// Part of a stand-in for Google Pay (play-services-wallet, which no registry serves): the device
// never reports Google Pay as ready, so no payment sheet is ever shown.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /** There is no payment sheet to show, so nothing is delivered to the activity. */
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }

    /**
     * Always null here; the library reads the status the intent carries.
     */
    public static Status getStatusFromIntent(Intent data) {
        return null;
    }
}
