/*
 * Inflates the OSAGO offer layout and wraps its root and continue button, so callers reach them
 * without lookups of their own. Both inflate overloads end in bind, which does the lookup and the
 * checks; bind also works on a view inflated elsewhere. Because the constructor is private, an
 * instance only comes from bind after the button has been found.
 */
package org.fenromex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ViewFinder;
import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_osago_offer. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityOsagoOfferBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton continueButton;

    private ActivityOsagoOfferBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton continueButton) {
        this.rootView = rootView;
        this.continueButton = continueButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOsagoOfferBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityOsagoOfferBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so it returns the layout's own root,
        // which bind expects, rather than the parent.
        View root = inflater.inflate(R.layout.activity_osago_offer, parent, false);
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
    public static ActivityOsagoOfferBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets a failed lookup jump past the return to the error below, with id
        // still naming the view that was looked for last.
        missingId: {
            id = R.id.continueButton;
            // A view with this id but of another type fails the cast with a ClassCastException
            // instead of the missing-view error.
            MaterialButton continueButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            return new ActivityOsagoOfferBinding((LinearLayout) rootView, continueButton);
        }
        // getResourceName gives the id in its package:type/entry form, so the message names the
        // layout id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
