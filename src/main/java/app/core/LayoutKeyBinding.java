/*
 * Binds the document keyboard layout by finding the GridLayout and each key TextView under the
 * given root by resource id. bind looks the views up one at a time in a fixed order and passes
 * them all to the private constructor, which only stores them in the public final fields. A view
 * that is not found stops the search and makes bind throw, so every field of a returned binding is
 * set.
 */
package app.core;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.fenromex.R;

/**
 * Binds the on-screen document keyboard of the fines request forms: layoutKeyboard holds one
 * TextView per key (digits and the letters allowed in document numbers) and the backspace key.
 */
public final class LayoutKeyBinding {
    /**
     * The view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Looked up first, so when it is missing the error names layoutKeyboard even if key views are
     * missing too.
     */
    @NonNull
    public final GridLayout layoutKeyboard;

    /**
     * The digit keys tv0 to tv9 come next in the lookup order, right after layoutKeyboard.
     */
    @NonNull
    public final TextView tv0;

    @NonNull
    public final TextView tv1;

    @NonNull
    public final TextView tv2;

    @NonNull
    public final TextView tv3;

    @NonNull
    public final TextView tv4;

    @NonNull
    public final TextView tv5;

    @NonNull
    public final TextView tv6;

    @NonNull
    public final TextView tv7;

    @NonNull
    public final TextView tv8;

    @NonNull
    public final TextView tv9;

    /**
     * The letter keys follow the digits and are checked in the alphabetical order of their field
     * names, from tvA to tvZ.
     */
    @NonNull
    public final TextView tvA;

    @NonNull
    public final TextView tvB;

    @NonNull
    public final TextView tvC;

    /**
     * tvCh is checked after tvC and before tvD, where its name sorts, so if both tvCh and tvE are
     * missing the error names tvCh.
     */
    @NonNull
    public final TextView tvCh;

    @NonNull
    public final TextView tvD;

    @NonNull
    public final TextView tvE;

    @NonNull
    public final TextView tvF;

    @NonNull
    public final TextView tvG;

    @NonNull
    public final TextView tvH;

    @NonNull
    public final TextView tvI;

    /**
     * tvJu is checked between tvI and tvK.
     */
    @NonNull
    public final TextView tvJu;

    @NonNull
    public final TextView tvK;

    @NonNull
    public final TextView tvL;

    @NonNull
    public final TextView tvM;

    @NonNull
    public final TextView tvN;

    @NonNull
    public final TextView tvO;

    @NonNull
    public final TextView tvP;

    /**
     * tvR directly follows tvP in the fields, the constructor and the lookup order.
     */
    @NonNull
    public final TextView tvR;

    @NonNull
    public final TextView tvS;

    @NonNull
    public final TextView tvSh;

    @NonNull
    public final TextView tvT;

    @NonNull
    public final TextView tvU;

    /**
     * tvUy is checked between tvU and tvV, and tvYa between tvV and tvZ.
     */
    @NonNull
    public final TextView tvUy;

    @NonNull
    public final TextView tvV;

    @NonNull
    public final TextView tvYa;

    /**
     * tvZ is the last view looked up before the binding is built.
     */
    @NonNull
    public final TextView tvZ;

    /**
     * The parameters are positional and all but two are TextView, so swapping two key arguments
     * still compiles but binds each field to the other key's view; bind passes them in field
     * order.
     */
    private LayoutKeyBinding(@NonNull LinearLayout rootView,
            @NonNull GridLayout layoutKeyboard,
            @NonNull TextView tv0,
            @NonNull TextView tv1,
            @NonNull TextView tv2,
            @NonNull TextView tv3,
            @NonNull TextView tv4,
            @NonNull TextView tv5,
            @NonNull TextView tv6,
            @NonNull TextView tv7,
            @NonNull TextView tv8,
            @NonNull TextView tv9,
            @NonNull TextView tvA,
            @NonNull TextView tvB,
            @NonNull TextView tvC,
            @NonNull TextView tvCh,
            @NonNull TextView tvD,
            @NonNull TextView tvE,
            @NonNull TextView tvF,
            @NonNull TextView tvG,
            @NonNull TextView tvH,
            @NonNull TextView tvI,
            @NonNull TextView tvJu,
            @NonNull TextView tvK,
            @NonNull TextView tvL,
            @NonNull TextView tvM,
            @NonNull TextView tvN,
            @NonNull TextView tvO,
            @NonNull TextView tvP,
            @NonNull TextView tvR,
            @NonNull TextView tvS,
            @NonNull TextView tvSh,
            @NonNull TextView tvT,
            @NonNull TextView tvU,
            @NonNull TextView tvUy,
            @NonNull TextView tvV,
            @NonNull TextView tvYa,
            @NonNull TextView tvZ) {
        this.rootView = rootView;
        this.layoutKeyboard = layoutKeyboard;
        this.tv0 = tv0;
        this.tv1 = tv1;
        this.tv2 = tv2;
        this.tv3 = tv3;
        this.tv4 = tv4;
        this.tv5 = tv5;
        this.tv6 = tv6;
        this.tv7 = tv7;
        this.tv8 = tv8;
        this.tv9 = tv9;
        this.tvA = tvA;
        this.tvB = tvB;
        this.tvC = tvC;
        this.tvCh = tvCh;
        this.tvD = tvD;
        this.tvE = tvE;
        this.tvF = tvF;
        this.tvG = tvG;
        this.tvH = tvH;
        this.tvI = tvI;
        this.tvJu = tvJu;
        this.tvK = tvK;
        this.tvL = tvL;
        this.tvM = tvM;
        this.tvN = tvN;
        this.tvO = tvO;
        this.tvP = tvP;
        this.tvR = tvR;
        this.tvS = tvS;
        this.tvSh = tvSh;
        this.tvT = tvT;
        this.tvU = tvU;
        this.tvUy = tvUy;
        this.tvV = tvV;
        this.tvYa = tvYa;
        this.tvZ = tvZ;
    }

    /**
     * Returns the same view that was given to bind.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static LayoutKeyBinding bind(@NonNull View rootView) {
        // Holds the id of the view being looked up, so after a break it still names the view that
        // was not found.
        int id;
        // The labelled block lets each failed lookup jump to the throw that follows it; the only
        // normal exit from the block is the return.
        missingId: {
            id = R.id.layoutKeyboard;
            // A null result stops the search; a view with this id but of another class fails at
            // the cast with ClassCastException instead.
            GridLayout layoutKeyboard = (GridLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutKeyboard == null) {
                break missingId;
            }

            // Each step sets id before its lookup, which is what makes the message name the right
            // view.
            id = R.id.tv0;
            TextView tv0 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv0 == null) {
                break missingId;
            }

            id = R.id.tv1;
            TextView tv1 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv1 == null) {
                break missingId;
            }

            id = R.id.tv2;
            TextView tv2 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv2 == null) {
                break missingId;
            }

            id = R.id.tv3;
            TextView tv3 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv3 == null) {
                break missingId;
            }

            id = R.id.tv4;
            TextView tv4 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv4 == null) {
                break missingId;
            }

            id = R.id.tv5;
            TextView tv5 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv5 == null) {
                break missingId;
            }

            id = R.id.tv6;
            TextView tv6 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv6 == null) {
                break missingId;
            }

            id = R.id.tv7;
            TextView tv7 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv7 == null) {
                break missingId;
            }

            id = R.id.tv8;
            TextView tv8 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv8 == null) {
                break missingId;
            }

            id = R.id.tv9;
            TextView tv9 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tv9 == null) {
                break missingId;
            }

            // The letter lookups start here; the same pattern of set id, find, check null repeats
            // for every key.
            id = R.id.tvA;
            TextView tvA = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvA == null) {
                break missingId;
            }

            id = R.id.tvB;
            TextView tvB = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvB == null) {
                break missingId;
            }

            id = R.id.tvC;
            TextView tvC = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvC == null) {
                break missingId;
            }

            // For example, if tvCh is absent, the block is left here with id equal to R.id.tvCh,
            // and tvD onward are never looked up.
            id = R.id.tvCh;
            TextView tvCh = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvCh == null) {
                break missingId;
            }

            id = R.id.tvD;
            TextView tvD = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvD == null) {
                break missingId;
            }

            id = R.id.tvE;
            TextView tvE = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvE == null) {
                break missingId;
            }

            id = R.id.tvF;
            TextView tvF = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvF == null) {
                break missingId;
            }

            id = R.id.tvG;
            TextView tvG = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvG == null) {
                break missingId;
            }

            id = R.id.tvH;
            TextView tvH = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvH == null) {
                break missingId;
            }

            id = R.id.tvI;
            TextView tvI = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvI == null) {
                break missingId;
            }

            // Adding a key means adding a field, a constructor parameter, a lookup step in this
            // block and an argument in the return, all in the same position.
            id = R.id.tvJu;
            TextView tvJu = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvJu == null) {
                break missingId;
            }

            id = R.id.tvK;
            TextView tvK = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvK == null) {
                break missingId;
            }

            id = R.id.tvL;
            TextView tvL = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvL == null) {
                break missingId;
            }

            id = R.id.tvM;
            TextView tvM = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvM == null) {
                break missingId;
            }

            id = R.id.tvN;
            TextView tvN = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvN == null) {
                break missingId;
            }

            id = R.id.tvO;
            TextView tvO = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvO == null) {
                break missingId;
            }

            id = R.id.tvP;
            TextView tvP = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvP == null) {
                break missingId;
            }

            id = R.id.tvR;
            TextView tvR = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvR == null) {
                break missingId;
            }

            id = R.id.tvS;
            TextView tvS = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvS == null) {
                break missingId;
            }

            // A missing tvSh is reported only after every key before it in the order, from
            // layoutKeyboard to tvS, has been found.
            id = R.id.tvSh;
            TextView tvSh = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvSh == null) {
                break missingId;
            }

            id = R.id.tvT;
            TextView tvT = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvT == null) {
                break missingId;
            }

            id = R.id.tvU;
            TextView tvU = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvU == null) {
                break missingId;
            }

            id = R.id.tvUy;
            TextView tvUy = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvUy == null) {
                break missingId;
            }

            id = R.id.tvV;
            TextView tvV = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvV == null) {
                break missingId;
            }

            id = R.id.tvYa;
            TextView tvYa = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvYa == null) {
                break missingId;
            }

            // The last lookup; once it succeeds, all 37 child views are non-null and the binding
            // can be built.
            id = R.id.tvZ;
            TextView tvZ = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvZ == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order; a root that is not a
            // LinearLayout throws ClassCastException here instead of the missing-view error.
            return new LayoutKeyBinding((LinearLayout) rootView, layoutKeyboard, tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7,
                    tv8, tv9, tvA, tvB, tvC, tvCh, tvD, tvE, tvF, tvG, tvH, tvI, tvJu, tvK, tvL, tvM,
                    tvN, tvO, tvP, tvR, tvS, tvSh, tvT, tvU, tvUy, tvV, tvYa, tvZ);
        }
        // Reached only through a break; getResourceName turns the id into its full name of the
        // form package:type/entry, which ends in id/tvZ when tvZ was the view not found.
        String missingId = rootView.getResources().getResourceName(id);
        // The missing view is reported as a NullPointerException carrying that name; bind never
        // returns a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
