/*
 * Shows or hides an attached ActionBar from the WebView's vertical scroll offsets, deciding on
 * every scroll change after the WebView's own handling has run.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

/** WebView that hides or shows a bar depending on the scroll direction */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Null by default, and while unset scrolling changes nothing.
     */
    public ActionBar scrollListener;
    public boolean ignoreScroll;
    public boolean scrollEnabled = true;

    public void setScrollListener(ActionBar scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With scrolling disabled the bar keeps whatever state it already has.
        if (!scrollEnabled) return;
        if (scrollListener != null) {
            // While ignoreScroll is set the bar is forced visible on every scroll, whatever the
            // direction.
            if (ignoreScroll) {
                if (!scrollListener.isShowing()) {
                    scrollListener.show();
                }
            } else {
                // Scrolling down with both offsets non-negative hides the bar, e.g. t=120 after
                // oldt=100.
                if (t > oldt) {
                    if (t >= 0 && oldt >= 0) {
                        if (scrollListener.isShowing()) {
                            scrollListener.hide();
                        }
                    }
                }
                // Scrolling up, or any negative offset as in overscroll (t=-5), shows it again.
                if (t < oldt || t < 0 || oldt < 0) {
                    if (!scrollListener.isShowing()) {
                        scrollListener.show();
                    }
                }
            }
        }
    }
}
