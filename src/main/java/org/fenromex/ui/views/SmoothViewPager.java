/*
 * A ViewPager variant whose page changes animate over a fixed 400 ms with deceleration, whose
 * swiping can be turned off, and which lets wider-than-itself HorizontalScrollView children keep
 * their own horizontal drags. Both constructors install the replacement scroller right after the
 * superclass is built. Touch interception and handling check pagingEnabled on every event, and
 * canScroll widens the pager's child-scroll test.
 */
package main.java.org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SmoothViewPager extends ViewPager {
    public boolean pagingEnabled = true;

    public SmoothViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    public boolean isHorizontallyScrollable(View view) {
        boolean r = false;
        if (view instanceof HorizontalScrollView) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view;
            // A view counts as scrollable only when its first child is wider than itself, so the
            // HorizontalScrollView must already have a child here.
            r = (horizontalScrollView.getChildAt(0).getWidth() > view.getWidth());
        }
        return r;
    }

    // Swaps the pager's scroller via reflection so page changes use a fixed duration
    public final void replaceScroller() {
        try {
            // Looks up the ViewPager field named j and overwrites it; if the lookup or assignment
            // throws, the stack trace is printed and the pager keeps its default scroller.
            Field scroller = ViewPager.class.getDeclaredField("j");
            scroller.setAccessible(true);
            Scroller customScroller = new Scroller(this.getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Whatever duration the pager requests is discarded in favour of 400 ms.
                    super.startScroll(startX, startY, dx, dy, 400);
                }
            };
            scroller.set(this, customScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (super.canScroll(v, checkV, dx, x, y)) {
            return true;
        } else if (checkV && isHorizontallyScrollable(v)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off the pager never intercepts, so child views receive every touch.
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            // Any exception from the pager's own handling is swallowed and the event is reported
            // as not consumed.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void setPagingEnabled(boolean enable) {
        pagingEnabled = enable;
    }
}
