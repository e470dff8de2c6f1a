/*
 * Wraps an inflated dispute_fines layout and its two buttons. bind looks both buttons up under the
 * root and returns an instance holding them. The inflate overloads inflate the layout and then
 * call bind. A button absent from the layout makes bind throw a NullPointerException naming its
 * id, so the layout and this class must change together.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.dispute_fines. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class DisputeFinesBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton fromFineButton;

    @NonNull
    public final MaterialButton openBrowserButton;

    private DisputeFinesBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton fromFineButton,
            @NonNull MaterialButton openBrowserButton) {
        this.rootView = rootView;
        this.fromFineButton = fromFineButton;
        this.openBrowserButton = openBrowserButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DisputeFinesBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from a parent and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static DisputeFinesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dispute_fines, parent, false);
        // attachToParent true needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static DisputeFinesBinding bind(@NonNull View rootView) {
        // id always holds the id most recently looked up, so after a break it names the view that
        // was not found.
        int id;
        // break leaves this labelled block at the first absent child; only a complete set of views
        // reaches the return.
        missingId: {
            id = R.id.fromFineButton;
            // This cast throws ClassCastException if the id belongs to a view that is not a
            // MaterialButton.
            MaterialButton fromFineButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (fromFineButton == null) {
                break missingId;
            }

            id = R.id.openBrowserButton;
            MaterialButton openBrowserButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (openBrowserButton == null) {
                break missingId;
            }

            return new DisputeFinesBinding((LinearLayout) rootView, fromFineButton, openBrowserButton);
        }
        // getResourceName gives the full name, e.g. "org.fenromex:id/openBrowserButton".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
