/*
 * Binds the fine_by_order layout to typed fields. inflate builds the view tree and hands its root
 * to bind, which finds each required child by id. bind wraps the included loading layout in its
 * own LoadingBinding and, when a child is missing, fails with the name of the first missing id.
 * Callers use the public fields and getRoot after either entry point, and the fields do not change
 * once the binding is built.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenromex.R;

/**
 * View binding for R.layout.fine_by_order. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FineByOrderBinding {
    /**
     * The layout's root, kept private and reached through getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextInputEditText etFindFine;

    /**
     * Not a view but the binding of the included loading layout, built from the child found under
     * that id.
     */
    @NonNull
    public final LoadingBinding loadingLayout;

    @NonNull
    public final TextInputLayout orderInputLayout;

    @NonNull
    public final LinearLayout orderMainLayout;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final MaterialButton searchButton;

    /**
     * Private: only bind creates instances, after every lookup has returned a view.
     */
    private FineByOrderBinding(@NonNull FrameLayout rootView,
            @NonNull TextInputEditText etFindFine,
            @NonNull LoadingBinding loadingLayout,
            @NonNull TextInputLayout orderInputLayout,
            @NonNull LinearLayout orderMainLayout,
            @NonNull NestedScrollView scrollView,
            @NonNull MaterialButton searchButton) {
        this.rootView = rootView;
        this.etFindFine = etFindFine;
        this.loadingLayout = loadingLayout;
        this.orderInputLayout = orderInputLayout;
        this.orderMainLayout = orderMainLayout;
        this.scrollView = scrollView;
        this.searchButton = searchButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FineByOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent until it is added
        // somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FineByOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fine_by_order, parent, false);
        if (attachToParent) {
            // attachToParent must be false when parent is null, since addView is called on parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a FrameLayout.
     */
    @NonNull
    public static FineByOrderBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it holds the id of the child that was not
        // found.
        int id;
        // The labeled block lets every failed lookup jump to the one shared error path below
        // instead of repeating the throw.
        missingId: {
            id = R.id.etFindFine;
            // The cast requires the view with this id to be a TextInputEditText; a view of another
            // type throws ClassCastException.
            TextInputEditText etFindFine = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etFindFine == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            View loadingLayout = ViewFinder.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            // The found child is passed to LoadingBinding.bind as the root of the included layout.
            LoadingBinding binding_loadingLayout = LoadingBinding.bind(loadingLayout);

            id = R.id.orderInputLayout;
            TextInputLayout orderInputLayout = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (orderInputLayout == null) {
                break missingId;
            }

            id = R.id.orderMainLayout;
            LinearLayout orderMainLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (orderMainLayout == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.searchButton;
            MaterialButton searchButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            // Reached only when all six lookups found their view.
            return new FineByOrderBinding((FrameLayout) rootView, etFindFine, binding_loadingLayout, orderInputLayout,
                    orderMainLayout, scrollView, searchButton);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a layout without the search button fails with a message ending in
        // id/searchButton.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
