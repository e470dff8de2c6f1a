/*
 * Gives the activity_osago screen typed, non-null references to its root and nine child views, so
 * callers never look them up or cast them. The two inflate overloads build the view tree and both
 * end in bind, which can also take a root inflated elsewhere. bind finds each child under the root
 * in a fixed order, casts it to the declared type and passes the set to the private constructor,
 * so an instance exists only when every view was found. A missing child stops the lookup and
 * raises a NullPointerException naming that child's id.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;

import org.fenromex.R;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.ui.views.filled.FilledCalendarInput;

/**
 * View binding for R.layout.activity_osago. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityOsagoBinding {
    /**
     * Kept private and returned by getRoot; it is the very view given to bind, narrowed to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FilledCalendarInput calendarStartOsago;

    @NonNull
    public final TextInputEditText etCarName;

    @NonNull
    public final TextInputEditText etCarSts;

    @NonNull
    public final TextInputEditText etOsagoNumber;

    @NonNull
    public final LinearLayout findOsagoAddPolicy;

    @NonNull
    public final NestedScrollView nswAddPolicy;

    @NonNull
    public final TextInputLayoutSis tilCarName;

    @NonNull
    public final TextInputLayoutSis tilCarSts;

    @NonNull
    public final TextInputLayoutSis tilOsagoNumber;

    private ActivityOsagoBinding(@NonNull LinearLayout rootView,
            @NonNull FilledCalendarInput calendarStartOsago,
            @NonNull TextInputEditText etCarName,
            @NonNull TextInputEditText etCarSts,
            @NonNull TextInputEditText etOsagoNumber,
            @NonNull LinearLayout findOsagoAddPolicy,
            @NonNull NestedScrollView nswAddPolicy,
            @NonNull TextInputLayoutSis tilCarName,
            @NonNull TextInputLayoutSis tilCarSts,
            @NonNull TextInputLayoutSis tilOsagoNumber) {
        this.rootView = rootView;
        this.calendarStartOsago = calendarStartOsago;
        this.etCarName = etCarName;
        this.etCarSts = etCarSts;
        this.etOsagoNumber = etOsagoNumber;
        this.findOsagoAddPolicy = findOsagoAddPolicy;
        this.nswAddPolicy = nswAddPolicy;
        this.tilCarName = tilCarName;
        this.tilCarSts = tilCarSts;
        this.tilOsagoNumber = tilOsagoNumber;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOsagoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container, which suits
        // setContentView(getRoot()).
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityOsagoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_osago, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, as addView is called on it.
            parent.addView(root);
        }
        // Binding happens after the add, so a missing view throws while the root is already in the
        // parent.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivityOsagoBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; after a break it is still the failing id, which
        // the message below reports.
        int id;
        // The labeled block is a shared exit: every failed lookup breaks out here, and only the
        // full set of views reaches the return inside.
        missingId: {
            id = R.id.calendarStartOsago;
            // A view with this id but another class throws ClassCastException here, not the
            // missing-view error.
            FilledCalendarInput calendarStartOsago = (FilledCalendarInput) ViewFinder.findChildViewById(rootView, id);
            if (calendarStartOsago == null) {
                break missingId;
            }

            id = R.id.etCarName;
            TextInputEditText etCarName = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etCarName == null) {
                break missingId;
            }

            id = R.id.etCarSts;
            TextInputEditText etCarSts = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etCarSts == null) {
                break missingId;
            }

            id = R.id.etOsagoNumber;
            TextInputEditText etOsagoNumber = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etOsagoNumber == null) {
                break missingId;
            }

            id = R.id.findOsagoAddPolicy;
            LinearLayout findOsagoAddPolicy = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (findOsagoAddPolicy == null) {
                break missingId;
            }

            id = R.id.nswAddPolicy;
            NestedScrollView nswAddPolicy = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (nswAddPolicy == null) {
                break missingId;
            }

            id = R.id.tilCarName;
            TextInputLayoutSis tilCarName = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilCarName == null) {
                break missingId;
            }

            id = R.id.tilCarSts;
            TextInputLayoutSis tilCarSts = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilCarSts == null) {
                break missingId;
            }

            id = R.id.tilOsagoNumber;
            TextInputLayoutSis tilOsagoNumber = (TextInputLayoutSis) ViewFinder.findChildViewById(rootView, id);
            if (tilOsagoNumber == null) {
                break missingId;
            }

            // The root is cast last, so a root that is not a LinearLayout fails only after all
            // nine children were found.
            return new ActivityOsagoBinding((LinearLayout) rootView, calendarStartOsago, etCarName, etCarSts, etOsagoNumber,
                    findOsagoAddPolicy, nswAddPolicy, tilCarName, tilCarSts, tilOsagoNumber);
        }
        // The id becomes its full resource name (package, type and entry), e.g. ending in
        // id/etCarName when that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
