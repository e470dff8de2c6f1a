/*
 * Binds an already inflated error layout whose root LinearLayout is itself the error container, so
 * rootView and errorContainer are the same view. bind finds the description, title and retry
 * button under that root and throws a NullPointerException naming the first id it cannot find. The
 * class has no inflate method, so the caller inflates or includes the layout.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * Binds the error block of the fine payment screen; errorContainer is the block itself.
 */
public final class ErrorContainerBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout errorContainer;

    @NonNull
    public final TextView errorDescription;

    @NonNull
    public final TextView errorTitle;

    @NonNull
    public final MaterialButton retryButton;

    private ErrorContainerBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout errorContainer,
            @NonNull TextView errorDescription,
            @NonNull TextView errorTitle,
            @NonNull MaterialButton retryButton) {
        this.rootView = rootView;
        this.errorContainer = errorContainer;
        this.errorDescription = errorDescription;
        this.errorTitle = errorTitle;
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
    public static ErrorContainerBinding bind(@NonNull View rootView) {
        // id always holds the id most recently looked up, which the exception message reports
        // after a break.
        int id;
        missingId: {
            // The container is the root itself, so it needs no lookup; this cast throws
            // ClassCastException if the root is not a LinearLayout.
            LinearLayout errorContainer = (LinearLayout) rootView;

            id = R.id.errorDescription;
            TextView errorDescription = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (errorDescription == null) {
                break missingId;
            }

            id = R.id.errorTitle;
            TextView errorTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (errorTitle == null) {
                break missingId;
            }

            id = R.id.retryButton;
            // The retry view must be a MaterialButton here; a plain Button with this id fails the
            // cast.
            MaterialButton retryButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as errorContainer.
            return new ErrorContainerBinding((LinearLayout) rootView, errorContainer, errorDescription, errorTitle,
                    retryButton);
        }
        // getResourceName yields the full name, e.g. "org.fenromex:id/retryButton".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
