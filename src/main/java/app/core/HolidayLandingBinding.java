/*
 * Wraps the inflated holiday_landing layout in typed fields. inflate builds the tree and passes it
 * to bind. bind resolves the button, image, container and three texts once, and either returns an
 * instance that holds them or throws with the first missing id.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.holiday_landing. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class HolidayLandingBinding {
    /**
     * The root handed to bind, exposed only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnLanding;

    @NonNull
    public final ImageView ivLanding;

    @NonNull
    public final LinearLayout landingContainer;

    @NonNull
    public final TextView tvLandingDesc;

    @NonNull
    public final TextView tvLandingText;

    @NonNull
    public final TextView tvLandingTitle;

    /**
     * Private, so an instance exists only after bind found every child; no field is null.
     */
    private HolidayLandingBinding(@NonNull ScrollView rootView,
            @NonNull Button btnLanding,
            @NonNull ImageView ivLanding,
            @NonNull LinearLayout landingContainer,
            @NonNull TextView tvLandingDesc,
            @NonNull TextView tvLandingText,
            @NonNull TextView tvLandingTitle) {
        this.rootView = rootView;
        this.btnLanding = btnLanding;
        this.ivLanding = ivLanding;
        this.landingContainer = landingContainer;
        this.tvLandingDesc = tvLandingDesc;
        this.tvLandingText = tvLandingText;
        this.tvLandingTitle = tvLandingTitle;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static HolidayLandingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root takes no layout params from one and stays detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static HolidayLandingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.holiday_landing, parent, false);
        // The root is added by hand after inflating, so attachToParent true needs a non-null
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a ScrollView.
     */
    @NonNull
    public static HolidayLandingBinding bind(@NonNull View rootView) {
        // Tracks the view being looked up, so after a failed lookup it names the missing one.
        int id;
        // Breaking out of this labelled block leads to the throw; otherwise the block ends in the
        // return.
        missingId: {
            id = R.id.btnLanding;
            // A null result passes the cast and is stopped by the check; a view of another type
            // throws ClassCastException here.
            Button btnLanding = (Button) ViewFinder.findChildViewById(rootView, id);
            if (btnLanding == null) {
                break missingId;
            }

            id = R.id.ivLanding;
            ImageView ivLanding = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivLanding == null) {
                break missingId;
            }

            id = R.id.landingContainer;
            LinearLayout landingContainer = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (landingContainer == null) {
                break missingId;
            }

            id = R.id.tvLandingDesc;
            TextView tvLandingDesc = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvLandingDesc == null) {
                break missingId;
            }

            id = R.id.tvLandingText;
            TextView tvLandingText = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvLandingText == null) {
                break missingId;
            }

            id = R.id.tvLandingTitle;
            TextView tvLandingTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvLandingTitle == null) {
                break missingId;
            }

            // The root is cast last; a root other than a ScrollView fails only after every child
            // was found.
            return new HolidayLandingBinding((ScrollView) rootView, btnLanding, ivLanding, landingContainer, tvLandingDesc,
                    tvLandingText, tvLandingTitle);
        }
        // With ivLanding absent, the lookup of btnLanding passes, id stays R.id.ivLanding, and the
        // message gives its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
