/*
 * Gives main buttons an active or inactive look through applyStyle, which tints the background
 * and, for text views, the text. None of the methods touch enabled, clickable or visibility.
 * setEnabledState, updateState, setState and setVisible are further names for setEnabled.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import org.fenromex.R;

/**
 * The active and inactive look of the screens' main buttons: an active button is tinted with the
 * secondary colour and has white text; an inactive one is grey with dim text and still takes clicks,
 * so that the caller's click handler can tell what is wrong.
 * Works for text buttons, floating action buttons and cards alike; only text views get the text
 * colour.
 */
public final class ButtonStateHelper {

    private ButtonStateHelper() {
    }

    /**
     * Gives the button the active or inactive look; it stays clickable.
     */
    public static void setEnabled(Context context, View button, boolean enabled) {
        if (button == null) {
            return;
        }
        applyStyle(context, button, enabled);
    }

    public static void setEnabledState(Context context, View button, boolean enabled) {
        setEnabled(context, button, enabled);
    }

    public static void updateState(Context context, View button, boolean enabled) {
        setEnabled(context, button, enabled);
    }

    public static void setState(Context context, View button, boolean enabled) {
        setEnabled(context, button, enabled);
    }

    /**
     * "Visible" here means shown as active, as in the forms' own button code; the view's
     * visibility is left alone.
     */
    public static void setVisible(Context context, View button, boolean visible) {
        setEnabled(context, button, visible);
    }

    /**
     * Only the look; the caller sets enabled and clickable itself.
     */
    public static void setEnabledStyle(Context context, View button) {
        applyStyle(context, button, true);
    }

    public static void setDisabledStyle(Context context, View button) {
        applyStyle(context, button, false);
    }

    private static void applyStyle(Context context, View button, boolean enabled) {
        // A null context leaves the button as it was, since no colours can be resolved without it.
        if (context == null || button == null) {
            return;
        }
        int background = ContextCompat.getColor(context, enabled ? R.color.secondary : R.color.osago_disabled_btn);
        // ViewCompat sets the tint on any view type, so cards and floating action buttons take it
        // as well as buttons.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(background));
        // Buttons, including MaterialButton, are TextViews and get the text colour; a floating
        // action button or a card is not, and keeps its own.
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(ContextCompat.getColor(context,
                    enabled ? android.R.color.white : R.color.ColorNoFines));
        }
    }
}
