/*
 * Sends the listener an all-zero notification on each touch move, then lets normal touch dispatch
 * continue unchanged.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The same as ScrollView but also notifies the scroll listener on touch move events */
public class ScrollViewDispatch extends ScrollView {

    public ScrollViewDispatch(Context context) {
        super(context);
    }

    public ScrollViewDispatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewDispatch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // All four values are zero, so a listener cannot read offsets from this call and can
            // only treat it as a drag signal; the listener must already be set.
            scrollListener.onScrolled(this, 0, 0, 0, 0);
        }
        return super.dispatchTouchEvent(ev);
    }
}
