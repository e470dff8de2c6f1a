/*
 * Collects the four views of the search bar layout into final typed fields, so screens reach the
 * toolbar, the query field and the two image buttons without lookups of their own. bind finds each
 * child under a root inflated elsewhere, and the private constructor stores them with the root
 * returned by getRoot.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import org.fenromex.R;

/**
 * Binds the search bar of the company search screen: its toolbar, the query field and its buttons.
 */
public final class LayoutSearchBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnAction;

    @NonNull
    public final ImageView btnClear;

    @NonNull
    public final EditText etSearch;

    @NonNull
    public final Toolbar toolbar;

    private LayoutSearchBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnAction,
            @NonNull ImageView btnClear,
            @NonNull EditText etSearch,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.btnClear = btnClear;
        this.etSearch = etSearch;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static LayoutSearchBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup breaks out of the block it still names
        // that child.
        int id;
        missingId: {
            // The order decides what is reported: if both btnClear and toolbar are missing, the
            // error names btnClear, since lookups stop at the first miss.
            id = R.id.btnAction;
            ImageView btnAction = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnAction == null) {
                break missingId;
            }

            id = R.id.btnClear;
            ImageView btnClear = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.etSearch;
            EditText etSearch = (EditText) ViewFinder.findChildViewById(rootView, id);
            if (etSearch == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all four were found; a root that is not a LinearLayout fails here
            // with ClassCastException.
            return new LayoutSearchBinding((LinearLayout) rootView, btnAction, btnClear, etSearch, toolbar);
        }
        // The message ends with the full resource name of the missing ID, whose entry part is, for
        // example, etSearch.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
