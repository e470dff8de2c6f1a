/*
 * Gives the activity_osago_landing screen typed references to its FrameLayout root, two buttons,
 * two content containers and a title text. inflate creates the tree and then calls bind, and bind
 * can also wrap a root that already exists. bind checks the five children one after another and
 * builds the binding only when all are present. Otherwise it stops at the first absent one and
 * throws with that id's resource name.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_osago_landing. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityOsagoLandingBinding {
    /**
     * Returned by getRoot; typed FrameLayout because bind casts the root to it.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton buttonAction;

    @NonNull
    public final MaterialButton buttonSecondary;

    @NonNull
    public final LinearLayout layoutContent;

    @NonNull
    public final LinearLayout layoutExtra;

    @NonNull
    public final TextView textTitle;

    /**
     * Reached only from bind, which has already rejected every null view.
     */
    private ActivityOsagoLandingBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialButton buttonAction,
            @NonNull MaterialButton buttonSecondary,
            @NonNull LinearLayout layoutContent,
            @NonNull LinearLayout layoutExtra,
            @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.buttonAction = buttonAction;
        this.buttonSecondary = buttonSecondary;
        this.layoutContent = layoutContent;
        this.layoutExtra = layoutExtra;
        this.textTitle = textTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityOsagoLandingBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no container and no attach.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityOsagoLandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated detached; attaching, if asked, is done by hand just below.
        View root = inflater.inflate(R.layout.activity_osago_landing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a FrameLayout.
     */
    @NonNull
    public static ActivityOsagoLandingBinding bind(@NonNull View rootView) {
        int id;
        // On any break, control drops out of this block to the throw, with id still naming the
        // view that was not found.
        missingId: {
            id = R.id.buttonAction;
            // Lookups run in field order, so if buttonAction and textTitle are both absent the
            // error names buttonAction.
            MaterialButton buttonAction = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (buttonAction == null) {
                break missingId;
            }

            id = R.id.buttonSecondary;
            MaterialButton buttonSecondary = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (buttonSecondary == null) {
                break missingId;
            }

            id = R.id.layoutContent;
            LinearLayout layoutContent = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutContent == null) {
                break missingId;
            }

            id = R.id.layoutExtra;
            LinearLayout layoutExtra = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutExtra == null) {
                break missingId;
            }

            id = R.id.textTitle;
            TextView textTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            // A root of another class throws ClassCastException at this cast, after every child
            // lookup succeeded.
            return new ActivityOsagoLandingBinding((FrameLayout) rootView, buttonAction, buttonSecondary, layoutContent,
                    layoutExtra, textTitle);
        }
        // Turns the numeric id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
