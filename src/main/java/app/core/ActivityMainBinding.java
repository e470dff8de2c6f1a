/*
 * Binds the main screen's frame: a toolbar and its title, an avatar image, settings and scores
 * controls, and a bottom navigation bar, found by id inside a labeled block. A missing child
 * breaks out with its id and ends in a NullPointerException naming it; the LinearLayout root is
 * cast only after all six are found.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_main. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityMainBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView avatarImage;

    /**
     * Material BottomNavigationView; bind only holds it and leaves menu selection handling to
     * callers.
     */
    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final MaterialButton scoresButton;

    @NonNull
    public final ImageView settingsButton;

    /**
     * The androidx.appcompat Toolbar, not the framework android.widget.Toolbar; the layout must
     * use the same class or the cast in bind fails.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitle;

    /**
     * Private: only bind creates instances, once all six children are non-null.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView avatarImage,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull MaterialButton scoresButton,
            @NonNull ImageView settingsButton,
            @NonNull Toolbar toolbar,
            @NonNull TextView toolbarTitle) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.bottomNavigation = bottomNavigation;
        this.scoresButton = scoresButton;
        this.settingsButton = settingsButton;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: root layout attributes are not resolved, so the root has no layout params
        // until attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this addView throw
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
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id being checked; on a break it names the missing view.
        int id;
        missingId: {
            id = R.id.avatarImage;
            ImageView avatarImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = (BottomNavigationView) ViewFinder.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.scoresButton;
            // MaterialButton here, while settingsButton below is an ImageView; each cast must
            // match the layout's class or throw ClassCastException.
            MaterialButton scoresButton = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (scoresButton == null) {
                break missingId;
            }

            id = R.id.settingsButton;
            ImageView settingsButton = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbarTitle;
            TextView toolbarTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            // The root is cast last, so a root that is not a LinearLayout throws
            // ClassCastException only when every child exists.
            return new ActivityMainBinding((LinearLayout) rootView, avatarImage, bottomNavigation, scoresButton,
                    settingsButton, toolbar, toolbarTitle);
        }
        // getResourceName gives package:type/entry, e.g. a missing toolbarTitle ends in
        // ":id/toolbarTitle".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
