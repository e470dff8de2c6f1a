/*
 * Static helpers that move one screen's error and loading views between loading, error and content
 * states. Callers pass the same set of views to each call; any of them may be null and is then
 * skipped. Every error display goes through the private show, which fills the title, text and
 * picture and wires the reload button to the Listener. handleErrorState and showErrorMessage check
 * NetworkInfo first and switch to the no-connection texts and picture when the device is offline.
 * showContentState hides both blocks, clears the texts and unhooks the button.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * Switches a screen's shared request views between loading, error and content: the error block
 * (title, description, picture and reload button) and the loading block. The reload button hands
 * the press to the screen's Listener.
 */
public final class ErrorViewHelper {

    /**
     * The tag for the request-failure line that buildErrorMessage logs.
     */
    private static final String TAG = "ErrorViewHelper";

    /**
     * Error codes that mean the request never reached the server.
     */
    private static final int NO_CONNECTION = -78;

    /**
     * The screen side of the reload button. A screen overrides the one that repeats its request.
     */
    public interface Listener {
        /**
         * Load the screen's data again.
         */
        default void loadData() {
        }

        /**
         * Repeat the search the screen shows the result of.
         */
        default void search() {
        }
    }

    private ErrorViewHelper() {
    }

    /**
     * True for the codes of no server answer (zero or below, e.g. -112 or -78): asking again may
     * succeed.
     */
    public static boolean isRetryable(int errorCode) {
        // Any code at or below zero counts, e.g. 0, -1 or -78, while 502 does not.
        return errorCode <= 0;
    }

    /**
     * The text an error shows: the server's description when it has one; otherwise the common
     * text with the code, e.g. "Сервис временно недоступен (код 502). Попробуйте позже.", or the
     * common text alone for codes of no server answer. The request id goes to the log only.
     */
    public static String buildErrorMessage(Context context, int errorCode, String errorDesc, int requestId) {
        // Logged on every call, before any text is chosen; requestId is used nowhere else.
        Logger.d(TAG, "Request " + requestId + " failed with code " + errorCode);
        // A non-blank server description wins even for codes of zero or below.
        if (!StringUtils.isBlank(errorDesc)) {
            return errorDesc;
        }
        // Only positive codes are put into the format text; zero and negative codes fall through
        // to the common text with no code shown.
        if (errorCode > 0) {
            return context.getString(R.string.NetworkMistakeDescCommonFormat, errorCode);
        }
        return context.getString(R.string.NetworkMistakeDescCommon);
    }

    /**
     * Shows the error block with the given text under the common title.
     */
    public static void showErrorState(Activity activity, View error, View loading, TextView title,
                                      TextView desc, ImageView problem, Button reload,
                                      Listener listener, String errorText) {
        // A blank errorText falls back to the common description, so the block never shows an
        // empty text.
        String text = StringUtils.isBlank(errorText)
                ? activity.getString(R.string.NetworkMistakeDescCommon) : errorText;
        // The common title and alert picture are always used, and connectivity is never checked,
        // unlike in showErrorMessage.
        show(error, loading, title, desc, problem, reload, listener,
                activity.getString(R.string.NetworkMistakeTitle), text, R.drawable.ic_alert_circle_svg);
    }

    /**
     * Shows the no-connection state when the code says the server was not reached, or when the
     * device is offline and the code is no server one (zero or below). Returns true when it did,
     * so the caller shows nothing else; false leaves the views as they are.
     */
    public static boolean handleErrorState(Activity activity, View error, View loading, TextView title,
                                           TextView desc, ImageView problem, Button reload,
                                           Listener listener, int errorCode, String errorDesc) {
        // Trace: -78 counts as offline at once; -1 counts as offline only if NetworkInfo reports
        // no connection; 500 never does, whatever the network state.
        boolean offline = errorCode == NO_CONNECTION
                || (errorCode <= 0 && !NetworkInfo.isConnected(activity));
        if (!offline) {
            // Returning false changes no view, so the caller must still show its own error, e.g.
            // through showErrorState.
            return false;
        }
        showNoConnection(activity, error, loading, title, desc, problem, reload, listener);
        return true;
    }

    /**
     * Shows a message from the server in the error block; while the device is offline the
     * no-connection state is shown instead.
     */
    public static void showErrorMessage(Context context, View error, View loading, TextView title,
                                        TextView desc, ImageView problem, Button reload,
                                        Listener listener, String message) {
        // Connectivity is checked first, so the message is not shown while the device is offline.
        if (!NetworkInfo.isConnected(context)) {
            showNoConnection(context, error, loading, title, desc, problem, reload, listener);
            return;
        }
        String text = StringUtils.isBlank(message)
                ? context.getString(R.string.NetworkMistakeDescCommon) : message;
        show(error, loading, title, desc, problem, reload, listener,
                context.getString(R.string.NetworkMistakeTitle), text, R.drawable.ic_alert_circle_svg);
    }

    /**
     * Hides the error block and shows loading; the content views are left for the caller to
     * manage.
     */
    public static void showLoadingState(View error, View loading) {
        setVisible(error, false);
        setVisible(loading, true);
    }

    /**
     * Hides both blocks but, unlike showContentState, keeps the error texts and the reload click
     * listener.
     */
    public static void hideLoadingState(View error, View loading) {
        setVisible(loading, false);
        setVisible(error, false);
    }

    /**
     * Hides both blocks and clears the error texts, so the content shows.
     */
    public static void showContentState(Activity activity, View error, View loading, TextView title,
                                        TextView desc, ImageView problem, Button reload) {
        setVisible(loading, false);
        setVisible(error, false);
        if (title != null) {
            title.setText("");
        }
        if (desc != null) {
            desc.setText("");
        }
        if (reload != null) {
            // Clearing the listener means the reload button no longer calls the Listener.
            reload.setOnClickListener(null);
        }
    }

    /**
     * The offline variant of show, with the network title, network description and the
     * no-connection picture.
     */
    private static void showNoConnection(Context context, View error, View loading, TextView title,
                                         TextView desc, ImageView problem, Button reload,
                                         Listener listener) {
        show(error, loading, title, desc, problem, reload, listener,
                context.getString(R.string.NetworkMistakeTitleNet),
                context.getString(R.string.NetworkMistakeDescNet), R.drawable.ic_no_connect_svg);
    }

    private static void show(View error, View loading, TextView title, TextView desc,
                             ImageView problem, Button reload, final Listener listener,
                             String titleText, String descText, int pictureRes) {
        // Loading is hidden before the error block is shown, so the error does not appear on top
        // of the loading block.
        setVisible(loading, false);
        setVisible(error, true);
        if (title != null) {
            title.setText(titleText);
        }
        if (desc != null) {
            // desc and reload are set to VISIBLE on every call, overriding any earlier hiding.
            desc.setVisibility(View.VISIBLE);
            desc.setText(descText);
        }
        if (problem != null) {
            problem.setImageResource(pictureRes);
        }
        if (reload != null) {
            reload.setVisibility(View.VISIBLE);
            reload.setText(R.string.NetworkMistakeButton);
            // Only a MaterialButton gets the refresh icon; a plain Button gets the text alone.
            if (reload instanceof MaterialButton) {
                ((MaterialButton) reload).setIconResource(R.drawable.ic_refresh_svg_24px);
            }
            // Each call replaces the previous click listener, and the lambda keeps the listener
            // passed to this call.
            reload.setOnClickListener(v -> {
                // With a null listener the button is still visible and clickable but does nothing.
                if (listener != null) {
                    // Both callbacks run on every press. The Listener defaults are empty, so a
                    // screen that overrides only one method gets only that one.
                    listener.loadData();
                    listener.search();
                }
            });
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden block gives up its space in the layout.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
