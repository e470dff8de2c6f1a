/*
 * Forwards every scroll change of a standard ScrollView to one listener before the framework
 * handles that change.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollViewListener {
        void onScrolled(ScrollView view, int l, int t, int oldl, int oldt);
    }

    /**
     * Must be set before the view can scroll, since onScrollChanged and ScrollViewDispatch invoke
     * it directly.
     */
    public OnScrollViewListener scrollListener;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs first, so it sees the new offsets before the superclass reacts to
        // them.
        scrollListener.onScrolled(this, l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.scrollListener = listener;
    }
}
