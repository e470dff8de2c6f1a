/*
 * Wraps the inflated gibdd_phones layout in typed fields. inflate builds the tree without
 * attaching it and hands it to bind, or the caller calls bind on a tree it already has. bind looks
 * up each of the ten call buttons and phone texts once, in a fixed order, and either returns an
 * instance holding them all or throws with the first missing id.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.fenromex.R;

/**
 * View binding for R.layout.gibdd_phones. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class GibddPhonesBinding {
    /**
     * The root passed to bind; only getRoot exposes it.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button doverCallButton1;

    @NonNull
    public final Button doverCallButton2;

    @NonNull
    public final TextView doverPhoneText1;

    @NonNull
    public final TextView doverPhoneText2;

    @NonNull
    public final Button gibddCallButton1;

    @NonNull
    public final Button gibddCallButton2;

    @NonNull
    public final Button gibddCallButton3;

    @NonNull
    public final TextView gibddPhoneText1;

    @NonNull
    public final TextView gibddPhoneText2;

    @NonNull
    public final TextView gibddPhoneText3;

    /**
     * Only bind calls this, after every lookup succeeded, so none of the fields is null.
     */
    private GibddPhonesBinding(@NonNull ScrollView rootView,
            @NonNull Button doverCallButton1,
            @NonNull Button doverCallButton2,
            @NonNull TextView doverPhoneText1,
            @NonNull TextView doverPhoneText2,
            @NonNull Button gibddCallButton1,
            @NonNull Button gibddCallButton2,
            @NonNull Button gibddCallButton3,
            @NonNull TextView gibddPhoneText1,
            @NonNull TextView gibddPhoneText2,
            @NonNull TextView gibddPhoneText3) {
        this.rootView = rootView;
        this.doverCallButton1 = doverCallButton1;
        this.doverCallButton2 = doverCallButton2;
        this.doverPhoneText1 = doverPhoneText1;
        this.doverPhoneText2 = doverPhoneText2;
        this.gibddCallButton1 = gibddCallButton1;
        this.gibddCallButton2 = gibddCallButton2;
        this.gibddCallButton3 = gibddCallButton3;
        this.gibddPhoneText1 = gibddPhoneText1;
        this.gibddPhoneText2 = gibddPhoneText2;
        this.gibddPhoneText3 = gibddPhoneText3;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static GibddPhonesBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root takes no layout params from one and stays detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static GibddPhonesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.gibdd_phones, parent, false);
        // Attaching is done by hand after inflating, so with attachToParent true the parent must
        // not be null.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind also checks the freshly inflated tree, so a layout that lacks a view fails at
        // inflation.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a ScrollView.
     */
    @NonNull
    public static GibddPhonesBinding bind(@NonNull View rootView) {
        // Set before each lookup; when one fails, it is left naming that view.
        int id;
        // A break jumps past the return to the throw; otherwise the block always ends in the
        // return.
        missingId: {
            id = R.id.doverCallButton1;
            // A null result passes the cast and is caught by the check below. A view of another
            // type throws ClassCastException at the cast instead.
            Button doverCallButton1 = (Button) ViewFinder.findChildViewById(rootView, id);
            if (doverCallButton1 == null) {
                break missingId;
            }

            id = R.id.doverCallButton2;
            Button doverCallButton2 = (Button) ViewFinder.findChildViewById(rootView, id);
            if (doverCallButton2 == null) {
                break missingId;
            }

            id = R.id.doverPhoneText1;
            TextView doverPhoneText1 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (doverPhoneText1 == null) {
                break missingId;
            }

            id = R.id.doverPhoneText2;
            TextView doverPhoneText2 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (doverPhoneText2 == null) {
                break missingId;
            }

            id = R.id.gibddCallButton1;
            Button gibddCallButton1 = (Button) ViewFinder.findChildViewById(rootView, id);
            if (gibddCallButton1 == null) {
                break missingId;
            }

            id = R.id.gibddCallButton2;
            Button gibddCallButton2 = (Button) ViewFinder.findChildViewById(rootView, id);
            if (gibddCallButton2 == null) {
                break missingId;
            }

            id = R.id.gibddCallButton3;
            Button gibddCallButton3 = (Button) ViewFinder.findChildViewById(rootView, id);
            if (gibddCallButton3 == null) {
                break missingId;
            }

            id = R.id.gibddPhoneText1;
            TextView gibddPhoneText1 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (gibddPhoneText1 == null) {
                break missingId;
            }

            id = R.id.gibddPhoneText2;
            TextView gibddPhoneText2 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (gibddPhoneText2 == null) {
                break missingId;
            }

            id = R.id.gibddPhoneText3;
            TextView gibddPhoneText3 = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (gibddPhoneText3 == null) {
                break missingId;
            }

            // The root cast runs after all lookups; a root that is not a ScrollView throws
            // ClassCastException here.
            return new GibddPhonesBinding((ScrollView) rootView, doverCallButton1, doverCallButton2, doverPhoneText1,
                    doverPhoneText2, gibddCallButton1, gibddCallButton2, gibddCallButton3,
                    gibddPhoneText1, gibddPhoneText2, gibddPhoneText3);
        }
        // If gibddPhoneText3 is absent, the first nine lookups pass, id stays
        // R.id.gibddPhoneText3, and the message ends with its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces as NullPointerException, not as an exception type specific to
        // layouts.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
