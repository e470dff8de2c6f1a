/*
 * Holds typed references to an error block's title, description and retry button once the block's
 * views exist. The constructor is private, so bind is the only way to build one. bind casts the
 * given root to LinearLayout and looks up each child by id inside a labeled block. Any missing
 * child jumps to one shared throw that names the id it last tried. The root also serves as
 * mistakeContainer, so getRoot() and mistakeContainer return the same view.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * Binds the error block of the payment history; mistakeContainer is the block itself.
 */
public final class MistakeContainerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout mistakeContainer;

    @NonNull
    public final TextView mistakeDescription;

    @NonNull
    public final TextView mistakeTitle;

    @NonNull
    public final MaterialButton retryButton;

    private MistakeContainerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout mistakeContainer,
            @NonNull TextView mistakeDescription,
            @NonNull TextView mistakeTitle,
            @NonNull MaterialButton retryButton) {
        this.rootView = rootView;
        this.mistakeContainer = mistakeContainer;
        this.mistakeDescription = mistakeDescription;
        this.mistakeTitle = mistakeTitle;
        this.retryButton = retryButton;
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
    public static MistakeContainerBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it holds the id of the child that was not
        // found.
        int id;
        missingId: {
            // The cast comes first, so a root that is not a LinearLayout fails with
            // ClassCastException before any child is looked up.
            LinearLayout mistakeContainer = (LinearLayout) rootView;

            id = R.id.mistakeDescription;
            TextView mistakeDescription = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (mistakeDescription == null) {
                break missingId;
            }

            id = R.id.mistakeTitle;
            TextView mistakeTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (mistakeTitle == null) {
                break missingId;
            }

            id = R.id.retryButton;
            MaterialButton retryButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            // rootView is cast again for the private root field, so rootView and mistakeContainer
            // refer to the same view object.
            return new MistakeContainerBinding((LinearLayout) rootView, mistakeContainer, mistakeDescription, mistakeTitle,
                    retryButton);
        }
        // getResourceName gives the full package:type/entry name, so the message ends in something
        // like id/mistakeTitle rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
