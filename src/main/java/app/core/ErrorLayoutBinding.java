/*
 * Binds an already inflated error layout whose root LinearLayout is the container itself. bind
 * finds the description, icon, title and retry button in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. The retry view is typed as a plain
 * Button and is looked up under its own id, so this layout and the one ErrorContainerBinding binds
 * cannot stand in for each other.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.fenromex.R;

/**
 * Binds the error block of the map screen; container is the block itself.
 */
public final class ErrorLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView errorDescription;

    @NonNull
    public final ImageView errorIcon;

    @NonNull
    public final TextView errorTitle;

    @NonNull
    public final Button retryButton;

    private ErrorLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout container,
            @NonNull TextView errorDescription,
            @NonNull ImageView errorIcon,
            @NonNull TextView errorTitle,
            @NonNull Button retryButton) {
        this.rootView = rootView;
        this.container = container;
        this.errorDescription = errorDescription;
        this.errorIcon = errorIcon;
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
    public static ErrorLayoutBinding bind(@NonNull View rootView) {
        // id holds the id most recently searched for, so the exception reports the view that was
        // not found.
        int id;
        missingId: {
            // The root doubles as the container and needs no lookup; the cast fails for a root of
            // any other type.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.errorDescription;
            TextView errorDescription = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (errorDescription == null) {
                break missingId;
            }

            id = R.id.errorIcon;
            // The icon must be an ImageView or a subclass of it, or the cast throws.
            ImageView errorIcon = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (errorIcon == null) {
                break missingId;
            }

            id = R.id.errorTitle;
            TextView errorTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (errorTitle == null) {
                break missingId;
            }

            // The retry view's id is retry_button, in snake case, which differs from the field
            // name and from ErrorContainerBinding's retryButton.
            id = R.id.retry_button;
            // Typed as Button, so any Button subclass, MaterialButton included, passes this cast.
            Button retryButton = (Button) ViewFinder.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            return new ErrorLayoutBinding((LinearLayout) rootView, container, errorDescription, errorIcon, errorTitle,
                    retryButton);
        }
        // getResourceName gives a full name such as "org.fenromex:id/errorIcon".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
