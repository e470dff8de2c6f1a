package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles key events that no view consumed. The host argument is not stored.
 */
public final class UnhandledKeyListener
        implements View.OnUnhandledKeyEventListener {

    public UnhandledKeyListener(ViewSupport.KeyListenerHost keylistenerhost) {
    }

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyevent) {
        throw null;
    }
}
