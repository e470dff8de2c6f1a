package org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that also treats a wider HorizontalScrollView child as scrollable
 * and scrolls pages with a fixed duration.
 */
public class HorizontalViewPager extends ViewPager {
    public HorizontalViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    /**
     * True only for a HorizontalScrollView whose first child is wider than the view; such a view
     * must have at least one child.
     */
    public boolean canScrollChild(View view) {
        return view != null
                && view instanceof HorizontalScrollView &&
                ((HorizontalScrollView) view).getChildAt(0).getWidth() > view.getWidth();
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The pager's own check runs first; the child test only adds cases it would reject.
        boolean result = super.canScroll(v, checkV, dx, x, y);
        if (result) return true;
        // a HorizontalScrollView whose content is wider than itself can scroll too
        return checkV && canScrollChild(v);
    }

    /**
     * Replaces the private field named "j" by reflection; if that field is absent or not settable,
     * the stack trace is printed and the default scroller stays.
     */
    public final void replaceScroller() {
        try {
            // swap the pager's private scroller field for one with a fixed 500 ms duration
            Field f = ViewPager.class.getDeclaredField("j");
            f.setAccessible(true);
            f.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {

                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The duration the pager asks for is discarded.
                    super.startScroll(startX, startY, dx, dy, 500);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
