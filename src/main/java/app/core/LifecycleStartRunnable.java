/*
 * Runnable that calls up to five LifecycleCallback methods in a fixed order, with the count chosen
 * by the host fragment's current state number. The first of these calls receives the Bundle saved
 * under key.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public final class LifecycleStartRunnable implements Runnable {
    public final CallbackHostFragment fragment;
    public final LifecycleCallback callback;
    public final String key;

    public LifecycleStartRunnable(CallbackHostFragment fragment, LifecycleCallback callback, String key) {
        this.fragment = fragment;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        // The checks are cumulative and re-read the state each time: a state of 3 runs f, j and h,
        // while a state of 0 or less runs nothing.
        if (CallbackHostFragment.getState(fragment) > 0) {
            // When the fragment holds no saved state, f receives null instead of a Bundle.
            final Bundle savedInstanceState = CallbackHostFragment.getSavedState(fragment) != null ? CallbackHostFragment.getSavedState(fragment).getBundle(key) : null;
            callback.f(savedInstanceState);
        }
        if (CallbackHostFragment.getState(fragment) >= 2) {
            callback.j();
        }
        if (CallbackHostFragment.getState(fragment) >= 3) {
            callback.h();
        }
        if (CallbackHostFragment.getState(fragment) >= 4) {
            callback.k();
        }
        if (CallbackHostFragment.getState(fragment) >= 5) {
            callback.g();
        }
    }
}
