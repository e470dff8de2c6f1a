/*
 * Wraps the inflated fines_request_driver layout in typed fields, so callers reach each child
 * without lookups. A caller either goes through inflate, which builds the tree and then passes it
 * to bind, or calls bind on a tree it already has. bind resolves every child once, and the
 * instance keeps those references. The nested keyboard block is resolved into its own
 * LayoutKeyBinding, whose bind runs its own checks.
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
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenromex.R;

/**
 * View binding for R.layout.fines_request_driver. It holds the views that its callers use, each typed
 * as the layout declares it.
 */
public final class FinesRequestDriverBinding {
    /**
     * The layout's top view, exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnDocHint;

    @NonNull
    public final MaterialButton btnSkip;

    @NonNull
    public final MaterialButton btnSubmit;

    @NonNull
    public final TextInputEditText driverLicense;

    @NonNull
    public final TextInputEditText etDriverName;

    /**
     * Not a plain view but the binding of the nested keyboard block, built from the view with id
     * lDrvKbd.
     */
    @NonNull
    public final LayoutKeyBinding lDrvKbd;

    @NonNull
    public final LinearLayout layoutLicense;

    @NonNull
    public final LinearLayout mainRequestLayout;

    @NonNull
    public final NestedScrollView scrollContent;

    @NonNull
    public final TextView skipHint;

    @NonNull
    public final TextInputLayout tilDriverName;

    @NonNull
    public final TextInputLayout tilLicense;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private: only bind creates instances, and only after every child has been found, so no field
     * is ever null.
     */
    private FinesRequestDriverBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnDocHint,
            @NonNull MaterialButton btnSkip,
            @NonNull MaterialButton btnSubmit,
            @NonNull TextInputEditText driverLicense,
            @NonNull TextInputEditText etDriverName,
            @NonNull LayoutKeyBinding lDrvKbd,
            @NonNull LinearLayout layoutLicense,
            @NonNull LinearLayout mainRequestLayout,
            @NonNull NestedScrollView scrollContent,
            @NonNull TextView skipHint,
            @NonNull TextInputLayout tilDriverName,
            @NonNull TextInputLayout tilLicense,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnDocHint = btnDocHint;
        this.btnSkip = btnSkip;
        this.btnSubmit = btnSubmit;
        this.driverLicense = driverLicense;
        this.etDriverName = etDriverName;
        this.lDrvKbd = lDrvKbd;
        this.layoutLicense = layoutLicense;
        this.mainRequestLayout = mainRequestLayout;
        this.scrollContent = scrollContent;
        this.skipHint = skipHint;
        this.tilDriverName = tilDriverName;
        this.tilLicense = tilLicense;
        this.tvTitle = tvTitle;
    }

    /**
     * Returns the same view that was passed to bind, cast to LinearLayout.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FinesRequestDriverBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root takes no layout params from one and is not attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so the parent only supplies layout params; the root is added to
     * the parent afterwards when attachToParent is true.
     */
    @NonNull
    public static FinesRequestDriverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fines_request_driver, parent, false);
        // Attaching happens after inflating, so parent must be non-null when attachToParent is
        // true.
        if (attachToParent) {
            parent.addView(root);
        }
        // The freshly inflated tree still goes through bind, so a layout that lacks a required
        // view fails here too.
        return bind(root);
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a LinearLayout.
     */
    @NonNull
    public static FinesRequestDriverBinding bind(@NonNull View rootView) {
        // Holds the id being looked up. When a lookup fails, the labelled block is left with this
        // id still set, and the message below names it.
        int id;
        // Leaving this block by break means a required child was not found. The block never ends
        // by running off its end, since its last statement returns.
        missingId: {
            id = R.id.btnDocHint;
            ImageView btnDocHint = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnDocHint == null) {
                break missingId;
            }

            id = R.id.btnSkip;
            MaterialButton btnSkip = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnSkip == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            MaterialButton btnSubmit = (MaterialButton) ViewFinder.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.driverLicense;
            TextInputEditText driverLicense = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (driverLicense == null) {
                break missingId;
            }

            id = R.id.etDriverName;
            TextInputEditText etDriverName = (TextInputEditText) ViewFinder.findChildViewById(rootView, id);
            if (etDriverName == null) {
                break missingId;
            }

            id = R.id.lDrvKbd;
            // Looked up as a plain View, since it is handed to LayoutKeyBinding.bind rather than
            // used directly.
            View lDrvKbd = ViewFinder.findChildViewById(rootView, id);
            if (lDrvKbd == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups, so a fault inside the keyboard
            // block is raised before a missing layoutLicense or any later view is reported.
            LayoutKeyBinding binding_lDrvKbd = LayoutKeyBinding.bind(lDrvKbd);

            id = R.id.layoutLicense;
            LinearLayout layoutLicense = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (layoutLicense == null) {
                break missingId;
            }

            id = R.id.mainRequestLayout;
            LinearLayout mainRequestLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (mainRequestLayout == null) {
                break missingId;
            }

            id = R.id.scrollContent;
            NestedScrollView scrollContent = (NestedScrollView) ViewFinder.findChildViewById(rootView, id);
            if (scrollContent == null) {
                break missingId;
            }

            id = R.id.skipHint;
            TextView skipHint = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (skipHint == null) {
                break missingId;
            }

            id = R.id.tilDriverName;
            TextInputLayout tilDriverName = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilDriverName == null) {
                break missingId;
            }

            id = R.id.tilLicense;
            TextInputLayout tilLicense = (TextInputLayout) ViewFinder.findChildViewById(rootView, id);
            if (tilLicense == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast only now; a root of another type fails with ClassCastException
            // after all children were found.
            return new FinesRequestDriverBinding((LinearLayout) rootView, btnDocHint, btnSkip, btnSubmit, driverLicense,
                    etDriverName, binding_lDrvKbd, layoutLicense, mainRequestLayout, scrollContent,
                    skipHint, tilDriverName, tilLicense, tvTitle);
        }
        // If skipHint is absent, id still holds R.id.skipHint here, and the message ends with that
        // id's full resource name in the package:id/name form.
        String missingId = rootView.getResources().getResourceName(id);
        // The mismatch surfaces as NullPointerException, so a caller's catch for that type also
        // catches it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
