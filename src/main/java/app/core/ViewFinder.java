/*
 * Both lookups rely on View.findViewById, which checks a view itself and then its descendants
 * depth-first.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

/** View lookups of the hand-written view bindings. */
public final class ViewFinder {
    private ViewFinder() {
    }

    /** The first view with this id among the direct children of root and their descendants, or null. */
    public static <T extends View> T findChildViewById(View root, int id) {
        // A root without children has nothing to search, so it gives null even if its own id
        // matches.
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Children are tried in order, so with duplicate ids the match under the earliest
            // child wins.
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The view with this id in root's tree, root included, or null. */
    public static <T extends View> T findById(View root, int id) {
        return root.findViewById(id);
    }
}
