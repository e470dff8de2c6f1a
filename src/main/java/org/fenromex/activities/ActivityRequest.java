/*
 * Base for screens that show loading and error states: every method hands the screen's error and
 * loading views, together with itself as listener, to ErrorCodeChecker. Subclasses must assign
 * these views before calling any of them.
 */
package main.java.org.fenromex.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.ErrorCodeChecker;

public abstract class ActivityRequest extends ActivityTechWorksAbstract implements ErrorCodeChecker.Listener {

    public View errorLayout;
    public View loadingLayout;
    public TextView titleView;
    public TextView descView;
    public ImageView problemImage;
    public Button reloadButton;

    public void showStatusWithCode(int code, String defaultMessage, int requestId) {
        ErrorCodeChecker.ErrorState state = ErrorCodeChecker.resolve(getApplicationContext(), code, defaultMessage, requestId);
        ErrorCodeChecker.render(this, errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, state);
    }
    /**
     * Falls back to the full code lookup only when handleStatus returns false.
     */
    public void showStatusIfNew(int code, String defaultMessage, int requestId) {
        if (!isStatusHandled(code, defaultMessage)) {
            showStatusWithCode(code, defaultMessage, requestId);
        }
    }

    public boolean isStatusHandled(int code, String defaultMessage) {
        return ErrorCodeChecker.handleStatus(this, errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, code, defaultMessage);
    }

    public void showLoading() {
        ErrorCodeChecker.showLoading(errorLayout, loadingLayout);
    }

    public void showMessage(String message) {
        ErrorCodeChecker.showMessage(getApplicationContext(), errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, message);
    }

    public void hideLoading() {
        ErrorCodeChecker.hideLoading(errorLayout, loadingLayout);
    }

    public void resetState() {
        ErrorCodeChecker.resetState(this, errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton);
    }

    /**
     * Load callbacks from ErrorCodeChecker need no action here.
     */
    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }
}
