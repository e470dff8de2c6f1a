/*
 * Binds the history fragment's layout to typed fields. inflate creates the tree and passes it to
 * bind, which looks up each required child by id, turns the included loading, mistake and
 * tech-works views into their own bindings, and only then constructs the object. A missing view
 * aborts the lookup with an exception naming it, so callers never hold a binding with absent
 * views. The empty-state views, the fines list and the payments button are reached through the
 * public fields; getRoot() gives the FrameLayout to attach.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LoadingBinding;
import app.core.MistakeContainerBinding;
import app.core.TechWorksLayoutBinding;
import app.core.ViewFinder;
import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.fragment_history. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FragmentHistoryBinding {
    /**
     * This is the root given to bind, cast to FrameLayout. It is private and reached only through
     * getRoot().
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RecyclerView finesList;

    @NonNull
    public final LoadingBinding loadingLayout;

    /**
     * The mistake include is wrapped as a MistakeContainerBinding, so its children are reached
     * through that binding rather than through this class.
     */
    @NonNull
    public final MistakeContainerBinding mistakeLayout;

    @NonNull
    public final MaterialButton paymentsInfoButton;

    @NonNull
    public final TechWorksLayoutBinding techWorksLayout;

    private FragmentHistoryBinding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout emptyLayout,
            @NonNull TextView emptyText,
            @NonNull RecyclerView finesList,
            @NonNull LoadingBinding loadingLayout,
            @NonNull MistakeContainerBinding mistakeLayout,
            @NonNull MaterialButton paymentsInfoButton,
            @NonNull TechWorksLayoutBinding techWorksLayout) {
        this.rootView = rootView;
        this.emptyLayout = emptyLayout;
        this.emptyText = emptyText;
        this.finesList = finesList;
        this.loadingLayout = loadingLayout;
        this.mistakeLayout = mistakeLayout;
        this.paymentsInfoButton = paymentsInfoButton;
        this.techWorksLayout = techWorksLayout;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must place the returned
        // root in a view tree.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching. When attachToParent is true, the
        // explicit addView below does it instead, and both paths return through bind.
        View root = inflater.inflate(R.layout.fragment_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a FrameLayout.
     */
    @NonNull
    public static FragmentHistoryBinding bind(@NonNull View rootView) {
        // id lives outside the labelled block, so after a break it holds the id of the view that
        // was not found.
        int id;
        // Each failed lookup breaks out of this block. Falling through to the return means all
        // seven views exist.
        missingId: {
            id = R.id.emptyLayout;
            LinearLayout emptyLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = R.id.emptyText;
            TextView emptyText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.finesList;
            RecyclerView finesList = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (finesList == null) {
                break missingId;
            }

            id = R.id.loadingLayout;
            View loadingLayout = ViewFinder.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            // Binding the include happens after its null check, so the nested bind only receives a
            // found view.
            LoadingBinding binding_loadingLayout = LoadingBinding.bind(loadingLayout);

            id = R.id.mistakeLayout;
            View mistakeLayout = ViewFinder.findChildViewById(rootView, id);
            if (mistakeLayout == null) {
                break missingId;
            }
            MistakeContainerBinding binding_mistakeLayout = MistakeContainerBinding.bind(mistakeLayout);

            id = R.id.paymentsInfoButton;
            MaterialButton paymentsInfoButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (paymentsInfoButton == null) {
                break missingId;
            }

            id = R.id.techWorksLayout;
            View techWorksLayout = ViewFinder.findChildViewById(rootView, id);
            if (techWorksLayout == null) {
                break missingId;
            }
            TechWorksLayoutBinding binding_techWorksLayout = TechWorksLayoutBinding.bind(techWorksLayout);

            // A root that is not a FrameLayout makes this cast throw ClassCastException. The child
            // casts above likewise rely on the layout's declared view types.
            return new FragmentHistoryBinding((FrameLayout) rootView, emptyLayout, emptyText, finesList, binding_loadingLayout,
                    binding_mistakeLayout, paymentsInfoButton, binding_techWorksLayout);
        }
        // Example: with finesList missing, id is still R.id.finesList, and the exception message
        // ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
