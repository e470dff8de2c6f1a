/*
 * Inflates the pay info layout and holds its root and eleven child views: a progress bar, an error
 * block with its text, a preview block with an image and an open hint, a centred text, a content
 * block and close, delete and save buttons. Both inflate overloads end in bind, which finds each
 * child and fails on the first one missing; bind also serves a view inflated elsewhere. Instances
 * come only from bind, so every field is set once all views were found.
 */
package org.fenromex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ViewFinder;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_pay_info. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityPayInfoBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The public fields are final and typed after the layout, so callers read them directly but
     * cannot replace them.
     */
    @NonNull
    public final TextView centeredText;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final LinearLayout contentView;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final LinearLayout errorLayout;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView openHintView;

    @NonNull
    public final ImageView pdfImage;

    @NonNull
    public final LinearLayout previewLayout;

    @NonNull
    public final ProgressBar progressView;

    @NonNull
    public final Button saveButton;

    /**
     * Takes the views in the same alphabetical order in which bind looks them up; only bind calls
     * it.
     */
    private ActivityPayInfoBinding(@NonNull LinearLayout rootView,
            @NonNull TextView centeredText,
            @NonNull Button closeButton,
            @NonNull LinearLayout contentView,
            @NonNull Button deleteButton,
            @NonNull LinearLayout errorLayout,
            @NonNull TextView errorText,
            @NonNull TextView openHintView,
            @NonNull ImageView pdfImage,
            @NonNull LinearLayout previewLayout,
            @NonNull ProgressBar progressView,
            @NonNull Button saveButton) {
        this.rootView = rootView;
        this.centeredText = centeredText;
        this.closeButton = closeButton;
        this.contentView = contentView;
        this.deleteButton = deleteButton;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.openHintView = openHintView;
        this.pdfImage = pdfImage;
        this.previewLayout = previewLayout;
        this.progressView = progressView;
        this.saveButton = saveButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPayInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityPayInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflater from attaching, so the returned view is the layout root itself,
        // the view bind has to search.
        View root = inflater.inflate(R.layout.activity_pay_info, parent, false);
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
    public static ActivityPayInfoBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before it searches, so a break leaves id on the view that was
        // missing. E.g. if errorText and saveButton are both missing, errorText comes first in
        // this order, the break happens with id = R.id.errorText, the message names errorText, and
        // saveButton is never looked up.
        missingId: {
            id = R.id.centeredText;
            // A view with this id but of another type fails the cast with ClassCastException, not
            // with the missing-view error.
            TextView centeredText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (centeredText == null) {
                break missingId;
            }

            id = R.id.closeButton;
            Button closeButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.contentView;
            // contentView, errorLayout and previewLayout must each be a LinearLayout; any other
            // view type under these ids ends in a ClassCastException here.
            LinearLayout contentView = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.deleteButton;
            Button deleteButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            LinearLayout errorLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.errorText;
            TextView errorText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.openHintView;
            TextView openHintView = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (openHintView == null) {
                break missingId;
            }

            id = R.id.pdfImage;
            ImageView pdfImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (pdfImage == null) {
                break missingId;
            }

            id = R.id.previewLayout;
            LinearLayout previewLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (previewLayout == null) {
                break missingId;
            }

            id = R.id.progressView;
            // The progress bar is required like every other view, so a layout without it makes
            // bind throw.
            ProgressBar progressView = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // Reached only when all eleven lookups found a view; the arguments follow the
            // constructor's order.
            return new ActivityPayInfoBinding((LinearLayout) rootView, centeredText, closeButton, contentView, deleteButton,
                    errorLayout, errorText, openHintView, pdfImage, previewLayout, progressView,
                    saveButton);
        }
        // getResourceName turns the id into its package:type/entry name, so the message says which
        // view is missing instead of giving a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
