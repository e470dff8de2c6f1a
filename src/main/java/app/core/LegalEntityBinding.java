/*
 * Binds the INN form into typed fields for two kinds of callers: those reading descriptive names
 * such as btnNext and etInn, and those reading the one-letter names. inflate builds the layout and
 * hands the root to bind; bind finds the thirteen distinct children in a fixed order and passes
 * them to the private constructor, which fills both name sets. Several fields therefore point at
 * one view object, so text, errors or listeners set through one name are seen through its partner.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenromex.R;

/**
 * View binding for R.layout.legal_entity, the INN form of legal entities and of taxi drivers. The
 * one-letter fields are the names under which the taxi INN screen (FragmentAddInn) reads the same
 * form: b is the banner close button, c the search button, d the next button, e the banner, f the
 * INN input, h the name input, k the INN input layout, l the KPP input layout, m the name input
 * layout and n the title.
 */
public final class LegalEntityBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.ivBannerClose; it has no descriptive alias.
     */
    @NonNull
    public final ImageView b;

    @NonNull
    public final MaterialButton btnNext;

    @NonNull
    public final MaterialButton btnSearch;

    /**
     * Same object as btnSearch; it is not looked up on its own.
     */
    @NonNull
    public final MaterialButton c;

    /**
     * Same object as btnNext.
     */
    @NonNull
    public final MaterialButton d;

    /**
     * Found under R.id.layoutBanner and held only under this name.
     */
    @NonNull
    public final LinearLayout e;

    @NonNull
    public final TextInputEditText etInn;

    @NonNull
    public final TextInputEditText etKpp;

    /**
     * Same object as etInn, so reading the text of f reads the INN field.
     */
    @NonNull
    public final TextInputEditText f;

    /**
     * Found under R.id.etName; the binding has no etName field, so this is its only name.
     */
    @NonNull
    public final TextInputEditText h;

    /**
     * Same object as tilInn, so an error set through either shows on the one layout.
     */
    @NonNull
    public final TextInputLayout k;

    /**
     * Same object as tilKpp.
     */
    @NonNull
    public final TextInputLayout l;

    /**
     * Found under R.id.tilName and held only under this name.
     */
    @NonNull
    public final TextInputLayout m;

    /**
     * Same object as tvTitle.
     */
    @NonNull
    public final TextView n;

    /**
     * Bound as a plain RecyclerView; the binding sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView rvLastInn;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextInputLayout tilInn;

    @NonNull
    public final TextInputLayout tilKpp;

    @NonNull
    public final TextView tvTitle;

    /**
     * Takes only the thirteen distinct children and derives the five aliases from them, so an
     * alias can never refer to a different view than its partner.
     */
    private LegalEntityBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView b,
            @NonNull MaterialButton btnNext,
            @NonNull MaterialButton btnSearch,
            @NonNull LinearLayout e,
            @NonNull TextInputEditText etInn,
            @NonNull TextInputEditText etKpp,
            @NonNull TextInputEditText h,
            @NonNull TextInputLayout m,
            @NonNull RecyclerView rvLastInn,
            @NonNull NestedScrollView scrollView,
            @NonNull TextInputLayout tilInn,
            @NonNull TextInputLayout tilKpp,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.b = b;
        this.btnNext = btnNext;
        this.btnSearch = btnSearch;
        // The aliases are assigned from the parameters, not looked up again, which keeps each pair
        // identical.
        this.c = btnSearch;
        this.d = btnNext;
        this.e = e;
        this.etInn = etInn;
        this.etKpp = etKpp;
        this.f = etInn;
        this.h = h;
        this.k = tilInn;
        this.l = tilKpp;
        this.m = m;
        this.n = tvTitle;
        this.rvLastInn = rvLastInn;
        this.scrollView = scrollView;
        this.tilInn = tilInn;
        this.tilKpp = tilKpp;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LegalEntityBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means no layout params from a container and no attaching.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static LegalEntityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.legal_entity, parent, false);
        // attachToParent true needs a non-null parent.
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
    public static LegalEntityBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so after a break it names the first missing child.
        int id;
        missingId: {
            // The banner close button is looked up first; with several children missing, the error
            // names the earliest in this order, e.g. layoutBanner before tilName.
            id = R.id.ivBannerClose;
            ImageView b = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (b == null) {
                break missingId;
            }

            id = R.id.btnNext;
            MaterialButton btnNext = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.btnSearch;
            MaterialButton btnSearch = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnSearch == null) {
                break missingId;
            }

            id = R.id.layoutBanner;
            LinearLayout e = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (e == null) {
                break missingId;
            }

            id = R.id.etInn;
            TextInputEditText etInn = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etInn == null) {
                break missingId;
            }

            id = R.id.etKpp;
            TextInputEditText etKpp = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etKpp == null) {
                break missingId;
            }

            id = R.id.etName;
            TextInputEditText h = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (h == null) {
                break missingId;
            }

            // The name input layout is required as well, even for callers that read only the
            // descriptive names.
            id = R.id.tilName;
            TextInputLayout m = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (m == null) {
                break missingId;
            }

            id = R.id.rvLastInn;
            RecyclerView rvLastInn = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (rvLastInn == null) {
                break missingId;
            }

            id = R.id.scrollView;
            NestedScrollView scrollView = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.tilInn;
            TextInputLayout tilInn = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilInn == null) {
                break missingId;
            }

            id = R.id.tilKpp;
            TextInputLayout tilKpp = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilKpp == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only with all thirteen found; a root other than a LinearLayout fails at this
            // cast with ClassCastException, as does a child of an unexpected type at its own cast
            // above.
            return new LegalEntityBinding((LinearLayout) rootView, b, btnNext, btnSearch, e, etInn, etKpp, h, m, rvLastInn,
                    scrollView, tilInn, tilKpp, tvTitle);
        }
        // Gives the full resource name of the ID still held in id, e.g. one ending in id/etKpp
        // when only etKpp was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
