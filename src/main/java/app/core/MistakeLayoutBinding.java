/*
 * Holds typed references to an error block's retry button, icon, description and title. bind
 * builds it the same way MistakeContainerBinding.bind does: each child is looked up by id inside a
 * labeled block, and the first null breaks out to a shared throw that names that id. The order
 * differs, though. Here the root is cast only after the button and icon have been found.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * Binds the error block of the push settings screen; mistakeContainer is the block itself.
 */
public final class MistakeLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnRetry;

    @NonNull
    public final ImageView ivMistake;

    @NonNull
    public final LinearLayout mistakeContainer;

    @NonNull
    public final TextView tvMistakeDesc;

    @NonNull
    public final TextView tvMistakeTitle;

    private MistakeLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnRetry,
            @NonNull ImageView ivMistake,
            @NonNull LinearLayout mistakeContainer,
            @NonNull TextView tvMistakeDesc,
            @NonNull TextView tvMistakeTitle) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.ivMistake = ivMistake;
        this.mistakeContainer = mistakeContainer;
        this.tvMistakeDesc = tvMistakeDesc;
        this.tvMistakeTitle = tvMistakeTitle;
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
    public static MistakeLayoutBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so the code after the labeled block
        // knows which child was missing.
        int id;
        missingId: {
            // Lookups run in the order btnRetry, ivMistake, tvMistakeDesc, tvMistakeTitle. When
            // several children are missing, only the first of them in this order is named.
            id = R.id.btnRetry;
            MaterialButton btnRetry = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.ivMistake;
            ImageView ivMistake = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivMistake == null) {
                break missingId;
            }

            // mistakeContainer is the root itself, not a child, so it needs no lookup or null
            // check. A root of another type throws ClassCastException here, but only after the
            // button and icon were found.
            LinearLayout mistakeContainer = (LinearLayout) rootView;

            id = R.id.tvMistakeDesc;
            TextView tvMistakeDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvMistakeDesc == null) {
                break missingId;
            }

            id = R.id.tvMistakeTitle;
            TextView tvMistakeTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvMistakeTitle == null) {
                break missingId;
            }

            // Both the private rootView field and mistakeContainer receive the same view.
            return new MistakeLayoutBinding((LinearLayout) rootView, btnRetry, ivMistake, mistakeContainer, tvMistakeDesc,
                    tvMistakeTitle);
        }
        // Resources.getResourceName turns the numeric id into a readable package:id/name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
