/*
 * Reports the soft keyboard opening and closing by watching the layout of an activity's content
 * view. register adds a global layout listener that, on every layout, compares the window's
 * visible frame with the root view's height and calls the listener only when the result differs
 * from the last one. It also adds an activity lifecycle callback that removes both once that
 * activity is destroyed.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens and closes. The keyboard counts as open while the
 * visible part of the window is shorter than the screen by more than 15 percent of the screen
 * height. A listener hears the first state right after the first layout and then every change;
 * it is removed when its activity is destroyed.
 */
public final class KeyboardListenerRegistry {

    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public interface Listener {
        void onVisibilityChanged(boolean isOpen);
    }

    private KeyboardListenerRegistry() {
    }

    /**
     * The view that holds the activity's layout (android.R.id.content).
     */
    public static ViewGroup getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void register(final Activity activity, final Listener listener) {
        final ViewGroup content = getContentView(activity);
        // A null listener or a missing content view registers nothing, so nothing is ever
        // reported.
        if (content == null || listener == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reused on every layout to receive the visible frame.
            private final Rect visible = new Rect();
            // Null until the first report, so the first measured layout always reaches the
            // listener.
            private Boolean lastOpen;

            @Override
            public void onGlobalLayout() {
                View root = content.getRootView();
                root.getWindowVisibleDisplayFrame(visible);
                int screenHeight = root.getHeight();
                // The root has no height before its first layout, so such passes are skipped.
                if (screenHeight <= 0) {
                    return;
                }
                // For example, on a screen 2000 px high, the threshold is 300 px: 1300 px visible
                // leaves 700, so the keyboard counts as open; 1900 px visible leaves 100, so it
                // counts as closed.
                boolean open = screenHeight - visible.height() > screenHeight * KEYBOARD_MIN_RATIO;
                if (lastOpen == null || lastOpen != open) {
                    lastOpen = open;
                    listener.onVisibilityChanged(open);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Only the activity this call registered for ends the watch; every register call
                // adds its own listener and callback.
                if (destroyed == activity) {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
