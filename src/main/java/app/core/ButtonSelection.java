/*
 * Switches option buttons between a chosen and a not-chosen look. select and deselect both go
 * through apply, which also sets the view's selected state.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import org.fenromex.R;

/**
 * The chosen / not chosen look of option buttons such as "same as VIN" and "absent": a chosen
 * button is filled with the secondary colour and has white text, one not chosen is grey with the
 * primary text colour. The button stays clickable either way, so the choice can be undone.
 */
public final class ButtonSelection {

    private ButtonSelection() {
    }

    public static void select(Context context, MaterialButton button) {
        apply(context, button, true);
    }

    public static void deselect(Context context, MaterialButton button) {
        apply(context, button, false);
    }

    private static void apply(Context context, MaterialButton button, boolean selected) {
        // Without a context the colours cannot be resolved, so nothing changes.
        if (context == null || button == null) {
            return;
        }
        // Stores the choice on the view itself, so other code can read it back with isSelected.
        button.setSelected(selected);
        button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context,
                selected ? R.color.secondary : R.color.GreyButtonBack)));
        button.setTextColor(ContextCompat.getColor(context,
                selected ? android.R.color.white : R.color.my_primary_text_default_material_light));
    }
}
