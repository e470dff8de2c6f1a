// A stand-in for the expandable layout library (net.cachapa.expandablelayout), which no registry serves: a frame that
// shows or hides its content at once (no animation) and tells its listener the new state. It starts collapsed.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int EXPANDED = 3;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private boolean expanded;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always starts collapsed here; the library reads the el_expanded attribute and can start
        // expanded.
        setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    public void setExpanded(boolean expand) {
        expanded = expand;
        setVisibility(expand ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onExpansionUpdate(expand ? 1f : 0f, expand ? EXPANDED : COLLAPSED);
        }
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }
}
