/*
 * Implements the platform View.OnUnhandledKeyEventListener interface and is constructed from an
 * androidx ViewCompat.OnUnhandledKeyEventListenerCompat.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class UnhandledKeyListener
        implements View.OnUnhandledKeyEventListener {

    public UnhandledKeyListener(ViewCompat.OnUnhandledKeyEventListenerCompat keylistenerhost) {
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyevent) {
        throw null;
    }
}
