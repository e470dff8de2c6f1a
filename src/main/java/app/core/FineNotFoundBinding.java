/*
 * Binds the fine_not_found layout to typed fields. inflate builds the tree and passes its root to
 * bind, which finds the back button, the message view and the scroll view by id. When one is
 * missing, bind fails with the name of the first missing id. The binding holds only references,
 * and they do not change once it is built.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.fine_not_found. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FineNotFoundBinding {
    /**
     * Private root; callers reach it through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton backButton;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Private: only bind creates instances, after all three lookups have returned a view.
     */
    private FineNotFoundBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton backButton,
            @NonNull TextView messageView,
            @NonNull NestedScrollView scrollView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.messageView = messageView;
        this.scrollView = scrollView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FineNotFoundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FineNotFoundBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fine_not_found, parent, false);
        if (attachToParent) {
            // attachToParent must be false when parent is null, since addView is called on parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static FineNotFoundBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it holds the id that was not found.
        int id;
        missingId: {
            id = R.id.backButton;
            // The cast requires the view with this id to be a MaterialButton; a view of another
            // type throws ClassCastException.
            MaterialButton backButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.messageView;
            TextView messageView = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (messageView == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // Reached only when all three views were found.
            return new FineNotFoundBinding((LinearLayout) rootView, backButton, messageView, scrollView);
        }
        // Turns the numeric id into its resource name, e.g. one ending in id/messageView, for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
