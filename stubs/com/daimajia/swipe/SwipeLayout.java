/*
 * A leftward move past the touch slop jumps the surface open, and a rightward one slides it shut.
 * Unlike the library, the surface never follows the finger, Middle never occurs and the show mode
 * changes nothing.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe layout library (not served by any registry): the last child is the surface, the first the
 * bottom view that a swipe to the left reveals.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public enum Status { Middle, Open, Close }

    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;
    private float downX;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public Status getOpenStatus() {
        return status;
    }

    public void open() {
        if (getChildCount() < 2) return;
        View surface = getChildAt(getChildCount() - 1);
        surface.setTranslationX(-getChildAt(0).getWidth());
        status = Status.Open;
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        if (getChildCount() < 2) return;
        View surface = getChildAt(getChildCount() - 1);
        if (smooth) {
            surface.animate().translationX(0f).start();
        } else {
            surface.setTranslationX(0f);
        }
        status = Status.Close;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (dx < -touchSlop && status == Status.Close) {
                open();
                return true;
            }
            if (dx > touchSlop && status == Status.Open) {
                close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
