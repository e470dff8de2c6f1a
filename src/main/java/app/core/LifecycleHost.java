/*
 * Contract for a lifecycle host that exposes its activity, starts activities for results, and
 * finds or registers LifecycleCallback instances by string and class.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleHost {
    Activity getActivity();

    void startActivityForResult(Intent intent, int i);

    LifecycleCallback findCallback(String str, Class cls);

    void registerCallback(String str, LifecycleCallback lifecycleCallback);
}
