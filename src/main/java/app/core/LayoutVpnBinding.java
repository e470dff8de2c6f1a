/*
 * Wraps the root of the VPN warning block, which has no bound children; bind checks for null,
 * casts the root to LinearLayout and stores it for getRoot.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the VPN warning block of the insurance form.
 */
public final class LayoutVpnBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutVpnBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The bound view is the root and must be a LinearLayout.
     */
    @NonNull
    public static LayoutVpnBinding bind(@NonNull View rootView) {
        // Null is rejected by name because @NonNull is not enforced at run time.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new LayoutVpnBinding((LinearLayout) rootView);
    }
}
