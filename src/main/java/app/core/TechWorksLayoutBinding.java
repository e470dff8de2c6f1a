/*
 * bind takes an already inflated view and exposes it twice, as getRoot and as techWorksContainer;
 * the two fields always hold the same LinearLayout.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the maintenance notice block; techWorksContainer is the block itself.
 */
public final class TechWorksLayoutBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout techWorksContainer;

    private TechWorksLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout techWorksContainer) {
        this.rootView = rootView;
        this.techWorksContainer = techWorksContainer;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The bound view is the root and must be a LinearLayout.
     */
    @NonNull
    public static TechWorksLayoutBinding bind(@NonNull View rootView) {
        // No child lookup happens; a root that is not a LinearLayout throws ClassCastException
        // here.
        LinearLayout techWorksContainer = (LinearLayout) rootView;
        return new TechWorksLayoutBinding((LinearLayout) rootView, techWorksContainer);
    }
}
