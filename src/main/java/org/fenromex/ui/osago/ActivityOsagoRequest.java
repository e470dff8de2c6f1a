/*
 * Shared base for screens that switch between loading, error and content states. Each method hands
 * the public view fields to ErrorViewHelper, so a subclass must assign them before calling any of
 * these.
 */
package main.java.org.fenromex.ui.osago;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ErrorViewHelper;
import org.fenromex.ui.activity.osago.ActivityOsagoCommon;

public abstract class ActivityOsagoRequest extends ActivityOsagoCommon implements ErrorViewHelper.Listener {

    /**
     * Заголовок для errorLayout
     */
    public TextView titleView;

    /**
     * Описание для errorLayout
     */
    public TextView descView;

    /**
     * Фоновая плашка загрузки
     */
    public View loadingLayout;

    /**
     * Фоновая плашка ошибки
     */
    public View errorLayout;

    /**
     * Картинка ошибки
     */
    public ImageView problemImage;

    /**
     * Кнопка перезагрузки запроса
     */
    public Button reloadButton;

    public void hideLoading() {
        ErrorViewHelper.hideLoadingState(errorLayout, loadingLayout);
    }

    public void showLoading() {
        ErrorViewHelper.showLoadingState(errorLayout, loadingLayout);
    }

    /**
     * The message is built by ErrorViewHelper.buildErrorMessage from the code, message and
     * historyId, then shown with this activity as the reload listener.
     */
    public void showError(int code, String message, int historyId) {
        ErrorViewHelper.showErrorState(this, errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, ErrorViewHelper.buildErrorMessage(getApplicationContext(), code, message, historyId));
    }

    public void showErrorMessage(String text) {
        ErrorViewHelper.showErrorMessage(getApplicationContext(), errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, text);
    }

    /**
     * Returns whether ErrorViewHelper took care of this code itself.
     */
    public boolean handleKnownError(int code, String message) {
        return ErrorViewHelper.handleErrorState(this, errorLayout, loadingLayout, titleView, descView, problemImage, reloadButton, this, code, message);
    }

    /**
     * Known codes are handled by handleKnownError; only when it returns false does the generic
     * error screen with historyId appear.
     */
    public void handleError(int code, String message, int historyId) {
        if (!handleKnownError(code, message)) {
            showError(code, message, historyId);
        }
    }
}
