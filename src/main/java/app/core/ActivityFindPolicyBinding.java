/*
 * Binds the find-policy form: two TextInputEditText fields and two TextInputLayouts, a checkbox, a
 * submit card and its label, a progress bar, a scroll view, an error text and an inner
 * LinearLayout. bind looks up each by id inside a labeled block, breaking out with the missing id
 * for the error path, and the LinearLayout root is cast only once all eleven are found.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_find_policy. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityFindPolicyBinding {
    /**
     * Private and read through getRoot; findPolicyMainLayout is a separate LinearLayout found by
     * its own id.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * cardSubmit is a CardView and tvSubmit a TextView; both are bound, so a listener or text
     * change can target either.
     */
    @NonNull
    public final CardView cardSubmit;

    @NonNull
    public final CheckBox cbNoVu;

    /**
     * Text is read from the edit fields, while hint and error display belong to TextInputLayout,
     * so tilSts and tilVu are held as their own fields.
     */
    @NonNull
    public final TextInputEditText etSts;

    @NonNull
    public final TextInputEditText etVu;

    @NonNull
    public final LinearLayout findPolicyMainLayout;

    /**
     * Both the progress bar and the error text are bound as fields; bind sets no visibility on
     * them, so they keep the layout's values until a caller changes them.
     */
    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextInputLayout tilSts;

    @NonNull
    public final TextInputLayout tilVu;

    @NonNull
    public final TextView tvErrorInfo;

    @NonNull
    public final TextView tvSubmit;

    /**
     * Private: only bind creates instances, after all eleven views have been found and checked
     * non-null.
     */
    private ActivityFindPolicyBinding(@NonNull LinearLayout rootView,
            @NonNull CardView cardSubmit,
            @NonNull CheckBox cbNoVu,
            @NonNull TextInputEditText etSts,
            @NonNull TextInputEditText etVu,
            @NonNull LinearLayout findPolicyMainLayout,
            @NonNull ProgressBar progress,
            @NonNull NestedScrollView scrollView,
            @NonNull TextInputLayout tilSts,
            @NonNull TextInputLayout tilVu,
            @NonNull TextView tvErrorInfo,
            @NonNull TextView tvSubmit) {
        this.rootView = rootView;
        this.cardSubmit = cardSubmit;
        this.cbNoVu = cbNoVu;
        this.etSts = etSts;
        this.etVu = etVu;
        this.findPolicyMainLayout = findPolicyMainLayout;
        this.progress = progress;
        this.scrollView = scrollView;
        this.tilSts = tilSts;
        this.tilVu = tilVu;
        this.tvErrorInfo = tvErrorInfo;
        this.tvSubmit = tvSubmit;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFindPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes are not resolved against one, so it has no
        // layout params until attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityFindPolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_find_policy, parent, false);
        if (attachToParent) {
            // Reached only with a non-null parent; a null parent here throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivityFindPolicyBinding bind(@NonNull View rootView) {
        // Holds the id being checked, so after a break it names the missing view.
        int id;
        // Each break skips the return and falls through to the single throw after the block.
        missingId: {
            id = R.id.cardSubmit;
            // A view of another class under this id throws ClassCastException here, since the cast
            // happens before the null check.
            CardView cardSubmit = (CardView) ViewFinder.findChildViewById(rootView, id);
            if (cardSubmit == null) {
                break missingId;
            }

            id = R.id.cbNoVu;
            CheckBox cbNoVu = (CheckBox) ViewFinder.findChildViewById(rootView, id);
            if (cbNoVu == null) {
                break missingId;
            }

            id = R.id.etSts;
            TextInputEditText etSts = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etSts == null) {
                break missingId;
            }

            id = R.id.etVu;
            TextInputEditText etVu = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etVu == null) {
                break missingId;
            }

            id = R.id.findPolicyMainLayout;
            LinearLayout findPolicyMainLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (findPolicyMainLayout == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.scrollView;
            // Cast to the androidx NestedScrollView; a framework ScrollView with this id would
            // fail the cast.
            NestedScrollView scrollView = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tilSts;
            TextInputLayout tilSts = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilSts == null) {
                break missingId;
            }

            id = R.id.tilVu;
            TextInputLayout tilVu = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilVu == null) {
                break missingId;
            }

            id = R.id.tvErrorInfo;
            TextView tvErrorInfo = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvErrorInfo == null) {
                break missingId;
            }

            id = R.id.tvSubmit;
            TextView tvSubmit = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvSubmit == null) {
                break missingId;
            }

            // Only now is the root cast; a root that is not a LinearLayout throws
            // ClassCastException instead of the missing-view error.
            return new ActivityFindPolicyBinding((LinearLayout) rootView, cardSubmit, cbNoVu, etSts, etVu, findPolicyMainLayout,
                    progress, scrollView, tilSts, tilVu, tvErrorInfo, tvSubmit);
        }
        // getResourceName yields the package:type/entry form, e.g. a missing etVu shows ":id/etVu"
        // after its package name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
