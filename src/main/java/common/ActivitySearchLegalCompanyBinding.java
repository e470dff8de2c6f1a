/*
 * inflate creates the layout and hands it to bind; bind finds each required view under the root,
 * wraps the included search layout in its own binding, and builds the instance only when all are
 * found. Fields are final and set once, so a binding reflects the views found at bind time.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LayoutSearchBinding;
import app.core.ViewFinder;
import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_search_legal_company. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivitySearchLegalCompanyBinding {
    /**
     * Always the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnCompanies;

    @NonNull
    public final MaterialButton btnSearch;

    @NonNull
    public final LinearLayout layoutMistake;

    /**
     * Not a view but the binding of the included search layout, made in bind from the view with id
     * layoutSearch.
     */
    @NonNull
    public final LayoutSearchBinding layoutSearch;

    @NonNull
    public final RecyclerView rvCompanies;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvMistake;

    private ActivitySearchLegalCompanyBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnCompanies,
            @NonNull MaterialButton btnSearch,
            @NonNull LinearLayout layoutMistake,
            @NonNull LayoutSearchBinding layoutSearch,
            @NonNull RecyclerView rvCompanies,
            @NonNull TextView tvDesc,
            @NonNull TextView tvMistake) {
        this.rootView = rootView;
        this.btnCompanies = btnCompanies;
        this.btnSearch = btnSearch;
        this.layoutMistake = layoutMistake;
        this.layoutSearch = layoutSearch;
        this.rvCompanies = rvCompanies;
        this.tvDesc = tvDesc;
        this.tvMistake = tvMistake;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySearchLegalCompanyBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes in the XML are not turned into layout
        // params.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivitySearchLegalCompanyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_search_legal_company, parent, false);
        if (attachToParent) {
            // Adding after inflation places the root last among the parent's children.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivitySearchLegalCompanyBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so after a break it names the view
        // that was missing.
        int id;
        // The labelled block is left either by the return inside it or by a break, and only a
        // break reaches the throw below.
        missingId: {
            id = R.id.btnCompanies;
            // findChildViewById searches below the root only; a view with this id but another
            // class fails the cast with ClassCastException.
            MaterialButton btnCompanies = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnCompanies == null) {
                break missingId;
            }

            id = R.id.btnSearch;
            MaterialButton btnSearch = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            id = R.id.layoutMistake;
            LinearLayout layoutMistake = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutMistake == null) {
                break missingId;
            }

            id = R.id.layoutSearch;
            // Kept as a plain View because only LayoutSearchBinding.bind needs it.
            View layoutSearch = ViewFinder.findChildViewById(rootView, id);
            if (layoutSearch == null) {
                break missingId;
            }
            // The included view becomes the layoutSearch field through LayoutSearchBinding.bind.
            LayoutSearchBinding binding_layoutSearch = LayoutSearchBinding.bind(layoutSearch);

            id = R.id.rvCompanies;
            RecyclerView rvCompanies = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (rvCompanies == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView tvDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tvMistake;
            TextView tvMistake = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvMistake == null) {
                break missingId;
            }

            // The root cast happens only after all children are found, so a root that is not a
            // LinearLayout fails here with ClassCastException.
            return new ActivitySearchLegalCompanyBinding((LinearLayout) rootView, btnCompanies, btnSearch, layoutMistake,
                    binding_layoutSearch, rvCompanies, tvDesc, tvMistake);
        }
        // getResourceName gives the full package:type/entry name, for example one ending in
        // id/tvMistake.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
