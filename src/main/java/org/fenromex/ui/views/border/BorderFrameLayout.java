/*
 * Adds a drawn border to MaterialFrameLayout fields. Each state change redraws the stroke of the
 * layoutBorder view: InputBorder with the focus or error colour, or InputBorderThink with
 * borderColor in the normal state. The focused and normal states then bring back the helper text,
 * while the error state leaves the error line in place.
 */
package org.fenromex.ui.views.border;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.core.StringUtils;

import org.fenromex.R;

public abstract class BorderFrameLayout extends MaterialFrameLayout {
    public View borderView;

    @Override
    public void readAttributes(Context context, TypedArray array, int errorColorIndex, int focusColorIndex,
                               int normalColorIndex, int helperTextIndex, int emptyMessageIndex, int borderColorIndex) {
        super.readAttributes(context, array, errorColorIndex, focusColorIndex, normalColorIndex,
                helperTextIndex, emptyMessageIndex, borderColorIndex);
        // contentView must already be inflated, as BorderLayoutIcon does in initView before
        // calling this.
        borderView = contentView.findViewById(R.id.layoutBorder);
    }

    @Override
    public void applyFocusedState() {
        super.applyFocusedState();
        setBorderStroke(R.dimen.InputBorder, focusColor);
        // The base method hid the bottom line; showHelperText shows it again when helper text
        // exists.
        showHelperText();
    }

    @Override
    public void applyNormalState() {
        super.applyNormalState();
        setBorderStroke(R.dimen.InputBorderThink, borderColor);
        showHelperText();
    }

    @Override
    public void applyErrorState() {
        super.applyErrorState();
        setBorderStroke(R.dimen.InputBorder, errorColor);
    }

    public final void setBorderStroke(int dimen, int color) {
        // Only a GradientDrawable background gets the stroke; any other background is left
        // unchanged. The dimension resource is first turned into whole pixels.
        Drawable background = borderView.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(getContext().getResources().getDimensionPixelOffset(dimen), color);
        }
    }

    public void setTextAndBackground(int backColor, String defaultValue) {
        if (defaultValue == null) {
            defaultValue = "";
        }
        labelView.setText(defaultValue);
        labelView.setBackgroundColor(backColor);
        applyNormalState();
        // The empty-field message falls back to OsagoFieldEmpty when no attribute supplied one;
        // validate shows it when the value is empty.
        if (StringUtils.isEmpty(emptyMessage)) {
            emptyMessage = getContext().getString(R.string.OsagoFieldEmpty);
        }
    }

    public BorderFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BorderFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
