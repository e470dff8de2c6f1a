/*
 * Wraps the root view of the car details block; bind looks up no child views, so any LinearLayout
 * root binds.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the car details block of the car fines request form.
 */
public final class LayoutAutoInfoBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutAutoInfoBinding(@NonNull LinearLayout rootView) {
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
    public static LayoutAutoInfoBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a LinearLayout throws ClassCastException here.
        return new LayoutAutoInfoBinding((LinearLayout) rootView);
    }
}
