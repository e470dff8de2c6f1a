/*
 * Gives the activity_osago_phone screen typed references to its phone and code input fields with
 * their layouts, a description text, the get-code button, a scroll view and an inner LinearLayout.
 * Callers inflate through one of the two inflate methods or hand an existing root to bind. bind
 * resolves the eight children in order and creates the binding only when none is missing. The
 * first missing one aborts with a NullPointerException that names it.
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
import com.google.android.material.textfield.TextInputEditText;

import org.fenromex.R;
import org.fenromex.ui.views.TextInputLayoutSis;

/**
 * View binding for R.layout.activity_osago_phone. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityOsagoPhoneBinding {
    /**
     * Private; callers reach it through getRoot, already cast to LinearLayout by bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText codeEdit;

    @NonNull
    public final TextInputLayoutSis codeLayout;

    @NonNull
    public final LinearLayout coordLayoutPhone;

    @NonNull
    public final TextView descText;

    @NonNull
    public final MaterialButton getCodeButton;

    @NonNull
    public final NestedScrollView nsvPhone;

    @NonNull
    public final TextInputEditText phoneEdit;

    @NonNull
    public final TextInputLayoutSis phoneLayout;

    /**
     * Takes the views in the same order bind finds them; nothing here checks for null, because
     * bind has done that.
     */
    private ActivityOsagoPhoneBinding(@NonNull LinearLayout rootView,
            @NonNull TextInputEditText codeEdit,
            @NonNull TextInputLayoutSis codeLayout,
            @NonNull LinearLayout coordLayoutPhone,
            @NonNull TextView descText,
            @NonNull MaterialButton getCodeButton,
            @NonNull NestedScrollView nsvPhone,
            @NonNull TextInputEditText phoneEdit,
            @NonNull TextInputLayoutSis phoneLayout) {
        this.rootView = rootView;
        this.codeEdit = codeEdit;
        this.codeLayout = codeLayout;
        this.coordLayoutPhone = coordLayoutPhone;
        this.descText = descText;
        this.getCodeButton = getCodeButton;
        this.nsvPhone = nsvPhone;
        this.phoneEdit = phoneEdit;
        this.phoneLayout = phoneLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOsagoPhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's own layout attributes from the XML are not turned into
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityOsagoPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_osago_phone, parent, false);
        if (attachToParent) {
            // Done before bind, so the parent holds the root even when bind then throws.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivityOsagoPhoneBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so it always names the view being searched for when a break
        // happens.
        int id;
        // Every null lookup breaks out of this block; falling out of it always means a view is
        // missing, since a full set returns from inside.
        missingId: {
            id = R.id.codeEdit;
            // A child found under this id but of another class makes this cast throw
            // ClassCastException.
            TextInputEditText codeEdit = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (codeEdit == null) {
                break missingId;
            }

            id = R.id.codeLayout;
            TextInputLayoutSis codeLayout = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (codeLayout == null) {
                break missingId;
            }

            id = R.id.coordLayoutPhone;
            LinearLayout coordLayoutPhone = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (coordLayoutPhone == null) {
                break missingId;
            }

            id = R.id.descText;
            TextView descText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.getCodeButton;
            // Example of the order: if codeEdit is present but getCodeButton is not, the three
            // lookups between them succeed and the error names getCodeButton.
            MaterialButton getCodeButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (getCodeButton == null) {
                break missingId;
            }

            id = R.id.nsvPhone;
            NestedScrollView nsvPhone = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (nsvPhone == null) {
                break missingId;
            }

            id = R.id.phoneEdit;
            TextInputEditText phoneEdit = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (phoneEdit == null) {
                break missingId;
            }

            id = R.id.phoneLayout;
            TextInputLayoutSis phoneLayout = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (phoneLayout == null) {
                break missingId;
            }

            // The root cast comes last; a root that is not a LinearLayout passes every child
            // lookup and then throws ClassCastException.
            return new ActivityOsagoPhoneBinding((LinearLayout) rootView, codeEdit, codeLayout, coordLayoutPhone, descText,
                    getCodeButton, nsvPhone, phoneEdit, phoneLayout);
        }
        // The numeric id is turned into its package-qualified resource name for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
