/*
 * Binds the five child views of the autocredit layout to typed fields. inflate builds the view
 * tree and hands its root to bind. bind looks up every child and either returns a binding holding
 * them or throws, naming the first one it could not find. The root itself stays private and is
 * reached through getRoot.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.autocredit. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class AutocreditBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnAutoCredit;

    @NonNull
    public final LinearLayout layoutContent;

    @NonNull
    public final LinearLayout layoutContest;

    @NonNull
    public final TextView tvAutoCreditTitle;

    @NonNull
    public final TextView tvContestRules;

    private AutocreditBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnAutoCredit,
            @NonNull LinearLayout layoutContent,
            @NonNull LinearLayout layoutContest,
            @NonNull TextView tvAutoCreditTitle,
            @NonNull TextView tvContestRules) {
        this.rootView = rootView;
        this.btnAutoCredit = btnAutoCredit;
        this.layoutContent = layoutContent;
        this.layoutContest = layoutContest;
        this.tvAutoCreditTitle = tvAutoCreditTitle;
        this.tvContestRules = tvContestRules;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AutocreditBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached to
        // anything.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static AutocreditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.autocredit, parent, false);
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
    public static AutocreditBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break out of this block leaves id at
        // the view that was missing. For example, a layout without layoutContest reaches the throw
        // with id set to R.id.layoutContest.
        missingId: {
            id = R.id.btnAutoCredit;
            // A child of a different type than the cast makes this line throw ClassCastException
            // rather than the missing-view exception.
            MaterialButton btnAutoCredit = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnAutoCredit == null) {
                break missingId;
            }

            id = R.id.layoutContent;
            LinearLayout layoutContent = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = R.id.layoutContest;
            LinearLayout layoutContest = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutContest == null) {
                break missingId;
            }

            id = R.id.tvAutoCreditTitle;
            TextView tvAutoCreditTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvAutoCreditTitle == null) {
                break missingId;
            }

            id = R.id.tvContestRules;
            TextView tvContestRules = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvContestRules == null) {
                break missingId;
            }

            // Reached only when all five children were found.
            return new AutocreditBinding((LinearLayout) rootView, btnAutoCredit, layoutContent, layoutContest,
                    tvAutoCreditTitle, tvContestRules);
        }
        // getResourceName gives the full name (package, type and entry), so the message ends in
        // id/ followed by the missing view's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
