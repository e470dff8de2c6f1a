/*
 * Gives typed access to the root of the payment layout, which has no bound children. inflate
 * builds the view tree and hands it to bind, which casts the root and wraps it; bind also accepts
 * a root inflated elsewhere, and getRoot returns that same root.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.layout_payment. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class LayoutPaymentBinding {
    @NonNull
    private final LinearLayout rootView;

    private LayoutPaymentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a container and is never attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static LayoutPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_payment, parent, false);
        // attachToParent true needs a non-null parent, which then holds the root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The bound view is the root and must be a LinearLayout.
     */
    @NonNull
    public static LayoutPaymentBinding bind(@NonNull View rootView) {
        // The annotation is not checked at run time, so a null root is rejected here by name
        // rather than at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new LayoutPaymentBinding((LinearLayout) rootView);
    }
}
