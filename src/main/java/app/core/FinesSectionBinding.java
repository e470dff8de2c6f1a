/*
 * Gives typed access to the header views of a layout that is already inflated. There is no inflate
 * of its own, so the caller passes in a view it inflated or included elsewhere. bind checks every
 * child once, and the instance then just holds the references; a missing child stops construction
 * with the child's resource name.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import org.fenromex.R;

/**
 * Binds the header of the fine details screen: its toolbar, title and the document the fine
 * belongs to.
 */
public final class FinesSectionBinding {
    /**
     * The view given to bind, exposed through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnSupport;

    @NonNull
    public final LinearLayout docLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvCarNumber;

    @NonNull
    public final TextView tvDocNumber;

    @NonNull
    public final TextView tvDocTitle;

    @NonNull
    public final TextView tvTitle;

    /**
     * Reached only from bind, once every child is known to be present.
     */
    private FinesSectionBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView btnSupport,
            @NonNull LinearLayout docLayout,
            @NonNull Toolbar toolbar,
            @NonNull TextView tvCarNumber,
            @NonNull TextView tvDocNumber,
            @NonNull TextView tvDocTitle,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnSupport = btnSupport;
        this.docLayout = docLayout;
        this.toolbar = toolbar;
        this.tvCarNumber = tvCarNumber;
        this.tvDocNumber = tvDocNumber;
        this.tvDocTitle = tvDocTitle;
        this.tvTitle = tvTitle;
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
    public static FinesSectionBinding bind(@NonNull View rootView) {
        // The id of the lookup in progress; after a failed lookup it still names the missing view.
        int id;
        // A break from this labelled block is the only way to reach the throw below, since the
        // block's last statement returns.
        missingId: {
            id = R.id.btnSupport;
            ImageView btnSupport = (ImageView) ViewFinder.findChildViewById(rootView, id);
            if (btnSupport == null) {
                break missingId;
            }

            id = R.id.docLayout;
            LinearLayout docLayout = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
            if (docLayout == null) {
                break missingId;
            }

            // This is the AppCompat Toolbar, so a framework android.widget.Toolbar in the layout
            // fails the cast.
            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvCarNumber;
            TextView tvCarNumber = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvCarNumber == null) {
                break missingId;
            }

            id = R.id.tvDocNumber;
            TextView tvDocNumber = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvDocNumber == null) {
                break missingId;
            }

            id = R.id.tvDocTitle;
            TextView tvDocTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvDocTitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast to LinearLayout comes last; a root of another type throws
            // ClassCastException only after all children were found.
            return new FinesSectionBinding((LinearLayout) rootView, btnSupport, docLayout, toolbar, tvCarNumber,
                    tvDocNumber, tvDocTitle, tvTitle);
        }
        // Without tvDocTitle in the layout, id is R.id.tvDocTitle here and the message carries its
        // full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
