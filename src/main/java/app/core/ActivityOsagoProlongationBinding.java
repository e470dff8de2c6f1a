/*
 * Gives the activity_osago_prolongation screen typed references to its form. The form has a
 * birthday calendar input, phone, mail and last-policy fields with their layouts, an agreement
 * checkbox with its text, and a scroll view. The inflate methods build the tree and pass its root
 * to bind, which may also be called on its own with a root inflated elsewhere. bind looks up ten
 * children in a fixed order and constructs the binding only when all are present. The first
 * missing one ends the lookup and is reported by resource name in a NullPointerException.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

import org.fenromex.R;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.ui.views.filled.FilledCalendarInput;

/**
 * View binding for R.layout.activity_osago_prolongation. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityOsagoProlongationBinding {
    /**
     * The view given to bind, narrowed to LinearLayout and handed out by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FilledCalendarInput calendarBirthday;

    @NonNull
    public final MaterialCheckBox cbAgreement;

    @NonNull
    public final TextInputEditText etLastPolicy;

    @NonNull
    public final TextInputEditText etMail;

    @NonNull
    public final TextInputEditText etPhone;

    @NonNull
    public final NestedScrollView nswProlongation;

    @NonNull
    public final TextInputLayoutSis tilLastPolicy;

    @NonNull
    public final TextInputLayoutSis tilMail;

    @NonNull
    public final TextInputLayoutSis tilPhone;

    @NonNull
    public final TextView tvAgreement;

    /**
     * Only bind calls this, and only once every one of the ten lookups returned a view.
     */
    private ActivityOsagoProlongationBinding(@NonNull LinearLayout rootView,
            @NonNull FilledCalendarInput calendarBirthday,
            @NonNull MaterialCheckBox cbAgreement,
            @NonNull TextInputEditText etLastPolicy,
            @NonNull TextInputEditText etMail,
            @NonNull TextInputEditText etPhone,
            @NonNull NestedScrollView nswProlongation,
            @NonNull TextInputLayoutSis tilLastPolicy,
            @NonNull TextInputLayoutSis tilMail,
            @NonNull TextInputLayoutSis tilPhone,
            @NonNull TextView tvAgreement) {
        this.rootView = rootView;
        this.calendarBirthday = calendarBirthday;
        this.cbAgreement = cbAgreement;
        this.etLastPolicy = etLastPolicy;
        this.etMail = etMail;
        this.etPhone = etPhone;
        this.nswProlongation = nswProlongation;
        this.tilLastPolicy = tilLastPolicy;
        this.tilMail = tilMail;
        this.tilPhone = tilPhone;
        this.tvAgreement = tvAgreement;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOsagoProlongationBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach; the caller places getRoot() itself.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityOsagoProlongationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With true here the inflater would return the parent instead of this layout's root, so
        // the root is added separately below.
        View root = inflater.inflate(R.layout.activity_osago_prolongation, parent, false);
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
    public static ActivityOsagoProlongationBinding bind(@NonNull View rootView) {
        // Carries the id being looked up; when a break leaves the block it still holds the failing
        // one.
        int id;
        // All failures share this exit; the block only ends without returning when a lookup
        // returned null.
        missingId: {
            id = R.id.calendarBirthday;
            // Fails with ClassCastException, not the missing-view error, if the view under this id
            // is of another class.
            FilledCalendarInput calendarBirthday = (FilledCalendarInput) ViewFinder.findChildViewById(rootView, id);
            if (calendarBirthday == null) {
                break missingId;
            }

            id = R.id.cbAgreement;
            // Order matters only for the message: with cbAgreement and tvAgreement both missing,
            // the error names cbAgreement.
            MaterialCheckBox cbAgreement = (MaterialCheckBox) ViewFinder.findChildViewById(rootView, id);
            if (cbAgreement == null) {
                break missingId;
            }

            id = R.id.etLastPolicy;
            TextInputEditText etLastPolicy = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etLastPolicy == null) {
                break missingId;
            }

            id = R.id.etMail;
            TextInputEditText etMail = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etMail == null) {
                break missingId;
            }

            id = R.id.etPhone;
            TextInputEditText etPhone = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.nswProlongation;
            NestedScrollView nswProlongation = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (nswProlongation == null) {
                break missingId;
            }

            id = R.id.tilLastPolicy;
            TextInputLayoutSis tilLastPolicy = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilLastPolicy == null) {
                break missingId;
            }

            id = R.id.tilMail;
            TextInputLayoutSis tilMail = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilMail == null) {
                break missingId;
            }

            id = R.id.tilPhone;
            TextInputLayoutSis tilPhone = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilPhone == null) {
                break missingId;
            }

            id = R.id.tvAgreement;
            TextView tvAgreement = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvAgreement == null) {
                break missingId;
            }

            // The root cast is done last, so a root that is not a LinearLayout throws only after
            // all ten children were found.
            return new ActivityOsagoProlongationBinding((LinearLayout) rootView, calendarBirthday, cbAgreement, etLastPolicy, etMail,
                    etPhone, nswProlongation, tilLastPolicy, tilMail, tilPhone, tvAgreement);
        }
        // getResourceName gives the package, type and entry of the id, e.g. ending in id/etMail
        // when that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
