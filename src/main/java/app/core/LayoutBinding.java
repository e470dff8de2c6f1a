package app.core;

import android.view.View;
import android.widget.FrameLayout;

public final class LayoutBinding {
    public final FrameLayout root;
    public final FrameLayout container;

    /**
     * Root and container are the same view. A rootView that is not a FrameLayout throws
     * ClassCastException.
     */
    public static
    LayoutBinding bind(View rootView) {
        if (rootView == null) throw new NullPointerException("rootView");
        FrameLayout container = (FrameLayout) rootView;
        return new LayoutBinding((FrameLayout) rootView, container);
    }

    public LayoutBinding(FrameLayout root, FrameLayout container) {
        this.root = root;
        this.container = container;
    }
}
