/*
 * Binds a small screen of one TextView and two LinearLayouts, formButton and gisLinkButton,
 * checked by id in that order, with the LinearLayout root cast only after all three are found.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_from_fine. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityFromFineBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView descText;

    /**
     * Typed LinearLayout, not Button, so only View and LinearLayout methods are available on it.
     */
    @NonNull
    public final LinearLayout formButton;

    @NonNull
    public final LinearLayout gisLinkButton;

    /**
     * Private: only bind creates instances, after all three children have been found.
     */
    private ActivityFromFineBinding(@NonNull LinearLayout rootView,
            @NonNull TextView descText,
            @NonNull LinearLayout formButton,
            @NonNull LinearLayout gisLinkButton) {
        this.rootView = rootView;
        this.descText = descText;
        this.formButton = formButton;
        this.gisLinkButton = gisLinkButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFromFineBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes are not resolved, so it has no layout
        // params until attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityFromFineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_from_fine, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; with attachToParent true and no parent this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivityFromFineBinding bind(@NonNull View rootView) {
        // After a break, id names the first of the three lookups that failed.
        int id;
        missingId: {
            id = R.id.descText;
            // A view of another class under this id throws ClassCastException at the cast, before
            // the null check.
            TextView descText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.formButton;
            LinearLayout formButton = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (formButton == null) {
                break missingId;
            }

            id = R.id.gisLinkButton;
            LinearLayout gisLinkButton = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (gisLinkButton == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, after every child
            // has passed.
            return new ActivityFromFineBinding((LinearLayout) rootView, descText, formButton, gisLinkButton);
        }
        // Turns the failed id into package:type/entry form, e.g. a missing descText ends in
        // ":id/descText".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
