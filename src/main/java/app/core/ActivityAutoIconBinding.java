/*
 * Binds the auto icon screen's layout: inflate creates the view tree and hands it to bind, which
 * finds each required child by id and stores typed references, and getRoot returns the
 * LinearLayout root. bind checks the ids one after another inside a labeled block; the first
 * lookup that returns null breaks out with its id still held, and the code after the block turns
 * that id into a resource name for the exception. A caller thus gets either a binding with every
 * field set or a NullPointerException, never a half-filled binding.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import org.fenromex.R;

/**
 * View binding for R.layout.activity_auto_icon. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class ActivityAutoIconBinding {
    /**
     * Private and read through getRoot; this is the tree whose children the public fields point
     * into.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final ImageView ivAuto;

    @NonNull
    public final ImageView ivBike;

    /**
     * The check marks are AppCompatImageView, except ivCheckDef, which is a plain ImageView.
     */
    @NonNull
    public final AppCompatImageView ivCheckAuto;

    @NonNull
    public final AppCompatImageView ivCheckBat;

    @NonNull
    public final AppCompatImageView ivCheckBike;

    @NonNull
    public final AppCompatImageView ivCheckDeLorean;

    @NonNull
    public final ImageView ivCheckDef;

    @NonNull
    public final AppCompatImageView ivCheckJeep;

    @NonNull
    public final AppCompatImageView ivCheckMiniBus;

    @NonNull
    public final AppCompatImageView ivCheckTank;

    @NonNull
    public final AppCompatImageView ivCheckTractor;

    /**
     * Of the icon images, only ivAuto, ivBike and ivJeep are bound; the other choices are reached
     * through their layout and check mark fields.
     */
    @NonNull
    public final ImageView ivJeep;

    @NonNull
    public final LinearLayout layoutAuto;

    @NonNull
    public final LinearLayout layoutBat;

    @NonNull
    public final LinearLayout layoutBike;

    @NonNull
    public final LinearLayout layoutColors;

    @NonNull
    public final LinearLayout layoutDeLorean;

    @NonNull
    public final LinearLayout layoutDef;

    @NonNull
    public final LinearLayout layoutJeep;

    @NonNull
    public final LinearLayout layoutMiniBus;

    @NonNull
    public final LinearLayout layoutTank;

    @NonNull
    public final LinearLayout layoutTractor;

    /**
     * bind sets no adapter or layout manager on it; that is left to whoever uses the binding.
     */
    @NonNull
    public final RecyclerView rvColors;

    private ActivityAutoIconBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnSave,
            @NonNull ImageView ivAuto,
            @NonNull ImageView ivBike,
            @NonNull AppCompatImageView ivCheckAuto,
            @NonNull AppCompatImageView ivCheckBat,
            @NonNull AppCompatImageView ivCheckBike,
            @NonNull AppCompatImageView ivCheckDeLorean,
            @NonNull ImageView ivCheckDef,
            @NonNull AppCompatImageView ivCheckJeep,
            @NonNull AppCompatImageView ivCheckMiniBus,
            @NonNull AppCompatImageView ivCheckTank,
            @NonNull AppCompatImageView ivCheckTractor,
            @NonNull ImageView ivJeep,
            @NonNull LinearLayout layoutAuto,
            @NonNull LinearLayout layoutBat,
            @NonNull LinearLayout layoutBike,
            @NonNull LinearLayout layoutColors,
            @NonNull LinearLayout layoutDeLorean,
            @NonNull LinearLayout layoutDef,
            @NonNull LinearLayout layoutJeep,
            @NonNull LinearLayout layoutMiniBus,
            @NonNull LinearLayout layoutTank,
            @NonNull LinearLayout layoutTractor,
            @NonNull RecyclerView rvColors) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.ivAuto = ivAuto;
        this.ivBike = ivBike;
        this.ivCheckAuto = ivCheckAuto;
        this.ivCheckBat = ivCheckBat;
        this.ivCheckBike = ivCheckBike;
        this.ivCheckDeLorean = ivCheckDeLorean;
        this.ivCheckDef = ivCheckDef;
        this.ivCheckJeep = ivCheckJeep;
        this.ivCheckMiniBus = ivCheckMiniBus;
        this.ivCheckTank = ivCheckTank;
        this.ivCheckTractor = ivCheckTractor;
        this.ivJeep = ivJeep;
        this.layoutAuto = layoutAuto;
        this.layoutBat = layoutBat;
        this.layoutBike = layoutBike;
        this.layoutColors = layoutColors;
        this.layoutDeLorean = layoutDeLorean;
        this.layoutDef = layoutDef;
        this.layoutJeep = layoutJeep;
        this.layoutMiniBus = layoutMiniBus;
        this.layoutTank = layoutTank;
        this.layoutTractor = layoutTractor;
        this.rvColors = rvColors;
    }

    /**
     * Returns the same view that was passed to bind, typed as LinearLayout.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout attributes have no parent to be resolved against, so it
     * carries no layout params until it is attached somewhere.
     */
    @NonNull
    public static ActivityAutoIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static ActivityAutoIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_auto_icon, parent, false);
        if (attachToParent) {
            // parent may be null only when attachToParent is false; otherwise this addView call
            // throws NullPointerException.
            parent.addView(root);
        }
        // bind runs after attaching, so a missing view throws with the root already in the parent.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static ActivityAutoIconBinding bind(@NonNull View rootView) {
        // Holds the id being checked; after a break it names the view that was not found.
        int id;
        // break missingId skips the return and lands on the error path below the block, so one
        // throw covers all twenty-four lookups.
        missingId: {
            id = R.id.btnSave;
            // Casting null is allowed, so the null check works after the cast; a found view of the
            // wrong class throws ClassCastException here instead of the missing-view error.
            Button btnSave = (Button) ViewFinder.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            // The order of these checks only decides which id is reported when several views are
            // absent.
            id = R.id.ivAuto;
            ImageView ivAuto = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivAuto == null) {
                break missingId;
            }

            id = R.id.ivBike;
            ImageView ivBike = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivBike == null) {
                break missingId;
            }

            id = R.id.ivCheckAuto;
            // Cast to AppCompatImageView, so a plain ImageView under this id fails the cast.
            AppCompatImageView ivCheckAuto = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckAuto == null) {
                break missingId;
            }

            id = R.id.ivCheckBat;
            AppCompatImageView ivCheckBat = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckBat == null) {
                break missingId;
            }

            id = R.id.ivCheckBike;
            AppCompatImageView ivCheckBike = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckBike == null) {
                break missingId;
            }

            id = R.id.ivCheckDeLorean;
            AppCompatImageView ivCheckDeLorean = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckDeLorean == null) {
                break missingId;
            }

            id = R.id.ivCheckDef;
            // Cast to ImageView to match its field; an AppCompatImageView here still passes, as it
            // extends ImageView.
            ImageView ivCheckDef = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckDef == null) {
                break missingId;
            }

            id = R.id.ivCheckJeep;
            AppCompatImageView ivCheckJeep = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckJeep == null) {
                break missingId;
            }

            id = R.id.ivCheckMiniBus;
            AppCompatImageView ivCheckMiniBus = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckMiniBus == null) {
                break missingId;
            }

            id = R.id.ivCheckTank;
            AppCompatImageView ivCheckTank = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckTank == null) {
                break missingId;
            }

            id = R.id.ivCheckTractor;
            AppCompatImageView ivCheckTractor = (AppCompatImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivCheckTractor == null) {
                break missingId;
            }

            id = R.id.ivJeep;
            ImageView ivJeep = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (ivJeep == null) {
                break missingId;
            }

            id = R.id.layoutAuto;
            LinearLayout layoutAuto = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutAuto == null) {
                break missingId;
            }

            id = R.id.layoutBat;
            LinearLayout layoutBat = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutBat == null) {
                break missingId;
            }

            id = R.id.layoutBike;
            LinearLayout layoutBike = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutBike == null) {
                break missingId;
            }

            id = R.id.layoutColors;
            LinearLayout layoutColors = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutColors == null) {
                break missingId;
            }

            id = R.id.layoutDeLorean;
            LinearLayout layoutDeLorean = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutDeLorean == null) {
                break missingId;
            }

            id = R.id.layoutDef;
            LinearLayout layoutDef = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutDef == null) {
                break missingId;
            }

            id = R.id.layoutJeep;
            LinearLayout layoutJeep = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutJeep == null) {
                break missingId;
            }

            id = R.id.layoutMiniBus;
            LinearLayout layoutMiniBus = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutMiniBus == null) {
                break missingId;
            }

            id = R.id.layoutTank;
            LinearLayout layoutTank = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutTank == null) {
                break missingId;
            }

            id = R.id.layoutTractor;
            LinearLayout layoutTractor = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutTractor == null) {
                break missingId;
            }

            id = R.id.rvColors;
            // Last check: reaching the return below means all twenty-four children were found.
            RecyclerView rvColors = (RecyclerView) ViewFinder.findChildViewById(rootView, id);
            if (rvColors == null) {
                break missingId;
            }

            // The root is cast only after every child is found, so a root of another class throws
            // ClassCastException here, not the missing-view error.
            return new ActivityAutoIconBinding((LinearLayout) rootView, btnSave, ivAuto, ivBike, ivCheckAuto, ivCheckBat,
                    ivCheckBike, ivCheckDeLorean, ivCheckDef, ivCheckJeep, ivCheckMiniBus,
                    ivCheckTank, ivCheckTractor, ivJeep, layoutAuto, layoutBat, layoutBike,
                    layoutColors, layoutDeLorean, layoutDef, layoutJeep, layoutMiniBus, layoutTank,
                    layoutTractor, rvColors);
        }
        // getResourceName gives the package:type/entry form, e.g. a missing btnSave reads as its
        // package name followed by ":id/btnSave".
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException carrying that name is the only failure bind reports for a missing
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
