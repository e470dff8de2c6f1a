/*
 * Wraps an inflated map placeholder layout so its progress bar and loading text can be reached as
 * typed fields. bind is the only way to build it: it finds both children under the given root, and
 * the private constructor stores them with the root that getRoot hands back for adding to a view
 * tree.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.fenromex.R;

/**
 * Binds the placeholder shown over the fine map while it loads.
 */
public final class LayoutMapPlaceholderBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressMap;

    @NonNull
    public final TextView tvMapLoading;

    private LayoutMapPlaceholderBinding(@NonNull FrameLayout rootView,
            @NonNull ProgressBar progressMap,
            @NonNull TextView tvMapLoading) {
        this.rootView = rootView;
        this.progressMap = progressMap;
        this.tvMapLoading = tvMapLoading;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Looks up every required child in a fixed order; the first one missing is reported by its
     * resource name. The root must be a FrameLayout.
     */
    @NonNull
    public static LayoutMapPlaceholderBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so after a break it names the child
        // that was not found.
        int id;
        missingId: {
            id = R.id.progressMap;
            ProgressBar progressMap = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
            if (progressMap == null) {
                break missingId;
            }

            id = R.id.tvMapLoading;
            TextView tvMapLoading = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (tvMapLoading == null) {
                break missingId;
            }

            return new LayoutMapPlaceholderBinding((FrameLayout) rootView, progressMap, tvMapLoading);
        }
        // getResourceName gives the full resource name of the missing child; a child of the wrong
        // type fails earlier, at its cast, with ClassCastException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
