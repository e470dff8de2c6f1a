/*
 * A bordered field that shows its value in a TextView under a label, with an icon that opens a
 * date picker or reports clicks. initView inflates border_form_with_icon, reads the
 * BorderLayoutIcon attributes through the shared readAttributes and setupIconClick, uses the hint
 * as label text and starts in the normal state. The setValue... methods bind a field index and
 * listeners before setting the value.
 */
package org.fenromex.ui.views.border;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ResourceUtils;
import app.core.StringUtils;

import org.fenromex.R;
import org.fenromex.ui.views.TextInputEditTextWithIcon;
import org.fenromex.ui.views.TextInputLayoutSis;

public class BorderLayoutIcon extends BorderFrameLayout {
    public TextView valueView;
    public String hintText;

    @Override
    public boolean isFilled() {
        return isEmpty(valueView);
    }

    public String getInfo() {
        return valueView.getText().toString();
    }

    @Override
    public void applyErrorState() {
        super.applyErrorState();
        labelView.setVisibility(VISIBLE);
        // While no date text is set, the hint is blanked because the label made visible above
        // already carries the hint text given in initView; updateHint puts it back.
        if (StringUtils.isEmpty(dateText)) {
            valueView.setHint("");
        }
    }

    public boolean validateValue() {
        return validate(valueView);
    }

    public final void initView(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.border_form_with_icon, this, true);
        valueView = contentView.findViewById(R.id.tvDate);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderLayoutIcon, 0, 0);
        // Styleable indices: 7 error colour, 0 focus colour, 12 normal colour, 8 helper text, 6
        // empty message, 2 border colour.
        readAttributes(getContext(), array, 7, 0, 12, 8, 6, 2);
        hintText = array.getString(10);

        // 4 marks a date field, 9 the icon drawable, 5 the date limit, 11 the single-line flag and
        // 3 hides the icon.
        setupIconClick(array, valueView, hintText, 4, 9, 5, 11, R.id.layoutBorder, 3);

        setTextAndBackground(array.getColor(1, ResourceUtils.getColor(context, R.color.ErrorBack)), hintText);
        valueView.setHintTextColor(normalColor);

        // Index 3 is the same flag that hides the icon, so a field without an icon gets no touch
        // feedback and its value is drawn in normalColor instead.
        if (!array.getBoolean(3, false)) {
            borderView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (hasError()) {
                                applyErrorState();
                            } else {
                                applyFocusedState();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Lifting the finger takes focus away from whatever view the activity
                            // has focused, such as a text field elsewhere on the form.
                            if (context instanceof Activity) {
                                View focusedView = ((Activity) context).getCurrentFocus();
                                if (focusedView != null) {
                                    focusedView.clearFocus();
                                }
                            }
                            if (hasError()) {
                                applyErrorState();
                            } else {
                                applyNormalState();
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener that
                    // setupIconClick put on the same layoutBorder view still fires.
                    return false;
                }
            });
        } else {
            valueView.setTextColor(normalColor);
        }
    }

    public void setInfo(String text) {
        // Sets the text directly, with no listener call and no error reset; the label is shown for
        // non-empty text but never hidden here.
        valueView.setText(text);
        if (!StringUtils.isEmpty(text)) {
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the value and shows the hint; a field that was filled tells its listener it was cleared.
     */
    public void clearText() {
        setValue("", hintText, valueView, false);
    }

    public void updateHint() {
        valueView.setHint(hintText);
    }

    public void setValueWithListener(int index, String message, TextInputLayoutSis.ValueChangeListener changeListener) {
        // The index and listener are set before setValue so any clear notification names this
        // field; with callListener false, a non-empty value posts no fill notification.
        iconIndex = index;
        this.changeListener = changeListener;
        setValue(message, hintText, valueView, false);
    }

    public void setValueWithIconListener(int index, String message, TextInputLayoutSis.ValueChangeListener changeListener, TextInputEditTextWithIcon.IconClickListener iconListener) {
        setValueWithListener(index, message, changeListener);
        this.iconListener = iconListener;
    }

    public void setValueWithDateLimit(int index, String message, TextInputLayoutSis.ValueChangeListener changeListener, String dateText, int yearOffset) {
        setValueWithListener(index, message, changeListener);
        // dateText becomes the picker's starting date; yearOffset shifts the starting year only
        // while dateText is empty.
        this.dateText = dateText;
        this.yearOffset = yearOffset;
    }

    public void setValueWithAll(int index, String message, TextInputLayoutSis.ValueChangeListener changeListener, TextInputEditTextWithIcon.IconClickListener iconListener, String dateText, int yearOffset) {
        setValueWithIconListener(index, message, changeListener, iconListener);
        this.dateText = dateText;
        this.yearOffset = yearOffset;
    }


    public BorderLayoutIcon(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public BorderLayoutIcon(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BorderLayoutIcon(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
