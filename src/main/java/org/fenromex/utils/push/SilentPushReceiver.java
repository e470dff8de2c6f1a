/*
 * Broadcast receiver that leaves every delivered intent unhandled, since onReceive has an empty
 * body.
 */
package org.fenromex.utils.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
