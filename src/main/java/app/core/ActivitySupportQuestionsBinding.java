/*
 * Gives the activity_support_questions screen a typed reference to its single RecyclerView
 * alongside its LinearLayout root. inflate creates the tree and calls bind. bind looks up the list
 * and throws a NullPointerException naming its id if it is absent; otherwise it builds the
 * binding.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_support_questions. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivitySupportQuestionsBinding {
    /**
     * Handed out by getRoot, cast to LinearLayout in bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ActivitySupportQuestionsBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySupportQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivitySupportQuestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_support_questions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after any attach, so a missing list throws with the root already in the parent.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivitySupportQuestionsBinding bind(@NonNull View rootView) {
        int id;
        // With one lookup, the block either returns the binding or falls through to the throw with
        // recyclerView's id.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // A root of another class throws ClassCastException here even though the list was
            // found.
            return new ActivitySupportQuestionsBinding((LinearLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
