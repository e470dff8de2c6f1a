/*
 * Binds the fines_pay layout to typed fields. inflate builds the tree and passes its root to bind,
 * which finds the error include, the loading include and the progress bar. bind wraps each include
 * in its own binding and, when a child is missing, fails with the name of the first missing id.
 * The fields do not change once the binding is built.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.fines_pay. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FinesPayBinding {
    /**
     * Private root, reached through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ErrorContainerBinding errorLayout;

    @NonNull
    public final LoadingBinding loadingLayout;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Private: bind is the only creator, after every lookup has returned a view.
     */
    private FinesPayBinding(@NonNull LinearLayout rootView,
            @NonNull ErrorContainerBinding errorLayout,
            @NonNull LoadingBinding loadingLayout,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.errorLayout = errorLayout;
        this.loadingLayout = loadingLayout;
        this.progressBar = progressBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FinesPayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FinesPayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fines_pay, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, since addView is called on
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static FinesPayBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it holds the id that was not found.
        int id;
        missingId: {
            id = R.id.errorLayout;
            View errorLayout = ViewFinder.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }
            // The found child becomes the root passed to ErrorContainerBinding.bind.
            ErrorContainerBinding binding_errorLayout = ErrorContainerBinding.bind(errorLayout);

            id = R.id.loadingLayout;
            View loadingLayout = ViewFinder.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            LoadingBinding binding_loadingLayout = LoadingBinding.bind(loadingLayout);

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // Reached only when all three lookups found a view.
            return new FinesPayBinding((LinearLayout) rootView, binding_errorLayout, binding_loadingLayout, progressBar);
        }
        // Resource name of the missing id for the message, e.g. one ending in id/progressBar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
