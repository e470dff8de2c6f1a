/*
 * Base for form fields that show a label over a value, an error or helper line below it and an
 * icon at the side. Subclasses inflate contentView, then call readAttributes and setupIconClick
 * with their own styleable indices. The error lives in errorText: setError, clearError and
 * setValue change it, and the apply...State methods redraw label and bottom line from it. setValue
 * reports fills and clears to changeListener under iconIndex, a date field's picker result goes
 * through setValue, and errorText is saved and restored through SavedDataInputError.
 */
package org.fenromex.ui.views.border;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tsongkha.spinnerdatepicker.DatePicker;

import java.util.Calendar;
import java.util.Date;

import app.core.ImageUtils;
import app.core.ResourceUtils;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import app.core.DateFormatter;
import app.core.StringUtils;

import org.fenromex.R;
import org.fenromex.data.savedData.SavedDataInputError;
import org.fenromex.ui.views.TextInputEditTextWithIcon;
import org.fenromex.ui.views.TextInputLayoutSis;

public abstract class MaterialFrameLayout extends FrameLayout {

    public int errorColor;
    public int normalColor;
    public int borderColor;
    public int focusColor;
    public TextView labelView;
    public TextView errorView;
    public View contentView;
    public String labelText;
    /**
     * Empty means no error; each error check in this class tests it with StringUtils.isEmpty.
     */
    public String errorText = "";
    public String dateText;
    public String emptyMessage = "";
    public String helperText = "";
    public Spannable spanHint;
    /**
     * Years added to the picker's starting year when dateText is empty; negative values go back.
     */
    public int yearOffset;
    public TextInputLayoutSis.ValueChangeListener changeListener;
    public TextInputEditTextWithIcon.IconClickListener iconListener;
    // Default date limit value, meaning the picker is bounded by today
    public int todayMarker = -111;
    /**
     * Field index passed to changeListener and iconListener so one listener can serve several
     * fields.
     */
    public int iconIndex;

    public abstract boolean isFilled();

    public boolean isEmpty(TextView view) {
        return StringUtils.isEmpty(view.getText().toString());
    }

    //Проверка состояния ошибки
    public boolean hasRequiredError() {
        return StringUtils.isEmpty(errorText) && !isFilled();
    }

    //Проверка пустоты поля
    public boolean isFilledWithError(TextView view) {
        // True only for a non-empty value with no error text; setValue reads it before changing
        // the text, so there it describes the old value.
        return !isEmpty(view) && StringUtils.isEmpty(errorText);
    }

    //Проверка состояния ошибки
    public boolean hasError() {
        return !StringUtils.isEmpty(errorText);
    }

    public String getErrorInfo() {
        return errorText;
    }

    public boolean validate(TextView view) {
        // An empty value sets emptyMessage as the error and fails; otherwise the result is whether
        // an error is already set, so an earlier error keeps the field invalid even with text
        // present.
        if (isEmpty(view)) {
            setError(emptyMessage);
            return false;
        } else {
            return StringUtils.isEmpty(errorText);
        }
    }

    public void setValue(String value, String hintText, final TextView valueView, boolean callListener) {
        // Example: an empty field with no error given "abc" and callListener true sets the text
        // and posts onFieldFilled; changing "abc" to "abd" sets the text with no call; setting ""
        // on a field holding "abc" posts onFieldCleared even with callListener false.
        if (StringUtils.isEmpty(value)) {
            if (isFilledWithError(valueView)) {
                notifyListener(valueView, false);
            }
            valueView.setText("");
            labelView.setVisibility(GONE);
            valueView.setHint(hintText);
        } else {
            labelView.setVisibility(VISIBLE);
            // The check uses the old value, so only a move from empty, or from an error state,
            // counts as filling the field.
            if (!isFilledWithError(valueView)) {
                valueView.setText(value);
                if (callListener) {
                    notifyListener(valueView, true);
                }
            } else {
                valueView.setText(value);
            }
            if (!StringUtils.isEmpty(errorText)) {
                errorText = "";
                applyNormalState();
            }
        }
    }

    public void readAttributes(Context context, TypedArray array, int errorColorIndex, int focusColorIndex,
                               int normalColorIndex, int helperTextIndex, int emptyMessageIndex, int borderColorIndex) {
        // contentView must be inflated first, since the label and error views are looked up in it;
        // each colour falls back to an app colour when its attribute is missing.
        labelView = contentView.findViewById(R.id.tvLabel);
        errorView = contentView.findViewById(R.id.tvError);

        errorColor = array.getColor(errorColorIndex, ResourceUtils.getColor(context, R.color.errorColor));
        focusColor = array.getColor(focusColorIndex, ResourceUtils.getColor(context, R.color.secondary));
        normalColor = array.getColor(normalColorIndex, ResourceUtils.getColor(context, R.color.grey_icon));
        helperText = array.getString(helperTextIndex);
        emptyMessage = array.getString(emptyMessageIndex);
        borderColor = array.getColor(borderColorIndex, ResourceUtils.getColor(context, R.color.layout_input_border));
    }

    public void setupIconClick(TypedArray array, final TextView valueView, final String hintText,
                               int dateField, int inputImage, int dateLimit, int singleLine, int borderId, int hideImage) {

        // Unless the singleLine flag is true, the value is cut to one line ending in an ellipsis.
        if (!array.getBoolean(singleLine, false)) {
            valueView.setLines(1);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
        }

        final ImageView imageView = contentView.findViewById(R.id.ivLayoutIcon);

        // Three cases: a date field opens the picker on a border click and shows a calendar icon,
        // a hidden icon gets no click handler at all, and otherwise the given or default chevron
        // icon just reports the click.
        if (array.getBoolean(dateField, false)) {
            contentView.findViewById(borderId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar dateParse = ImageUtils.parseCalendar(dateText);
                    // With yearOffset -18 and no dateText, the starting year is moved 18 years
                    // back from the one parseCalendar returned.
                    if (StringUtils.isEmpty(dateText) && yearOffset != 0) {
                        dateParse.set(Calendar.YEAR, dateParse.get(Calendar.YEAR) + yearOffset);
                    }
                    SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                            .context(getContext())
                            .callback(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // The picker's month is zero-based like Calendar.MONTH passed
                                    // to defaultDate, so 1 is added before formatting; storing the
                                    // result makes the next open start from it.
                                    dateText = DateFormatter.formatDate(getContext(), dayOfMonth, monthOfYear + 1, year);
                                    setValue(dateText, hintText, valueView, true);
                                }
                            })
                            .spinnerTheme(R.style.NumberPickerStyle)
                            .showTitle(true)
                            .showDaySpinner(true)
                            .defaultDate(dateParse.get(Calendar.YEAR), dateParse.get(Calendar.MONTH),
                                    dateParse.get(Calendar.DAY_OF_MONTH));
                    int limitValue = array.getInt(dateLimit, todayMarker);
                    if (limitValue == todayMarker) {
                        // dateParse is reused here; defaultDate already copied its fields, so
                        // overwriting it does not move the starting date.
                        dateParse.setTime(new Date(System.currentTimeMillis()));
                        builder.minDate(dateParse.get(Calendar.YEAR), dateParse.get(Calendar.MONTH),
                                dateParse.get(Calendar.DAY_OF_MONTH));
                    } else if (limitValue != getContext().getResources().getInteger(R.integer.withoutDayLimit)) {
                        // Any other limit sets a maximum that many days from now: 30 gives now
                        // plus 30 × 86400000 ms, 30 days ahead, and the long constant keeps the
                        // product from overflowing int; the withoutDayLimit value sets neither
                        // bound.
                        dateParse.setTime(new Date(System.currentTimeMillis() + limitValue * 86400000L));
                        builder.maxDate(dateParse.get(Calendar.YEAR), dateParse.get(Calendar.MONTH),
                                dateParse.get(Calendar.DAY_OF_MONTH));
                    }
                    builder.build().show();
                    if (iconListener != null) {
                        iconListener.onIconClick(iconIndex);
                    }
                }
            });
            imageView.setImageResource(R.drawable.ic_calendar_svg);
        } else if (array.getBoolean(hideImage, false)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(array.getResourceId(inputImage, R.drawable.ic_chevron_right_grey_svg));
            contentView.findViewById(borderId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iconListener != null) {
                        iconListener.onIconClick(iconIndex);
                    }
                }
            });
        }
    }

    public void applyFocusedState() {
        labelView.setTextColor(focusColor);
        errorView.setVisibility(INVISIBLE);
    }

    public void applyNormalState() {
        labelView.setTextColor(normalColor);
        errorView.setText("");
        errorView.setVisibility(INVISIBLE);
    }

    public void applyErrorState() {
        errorView.setVisibility(VISIBLE);
        errorView.setText(errorText);
        labelView.setTextColor(errorColor);
        errorView.setTextColor(errorColor);
    }

    public void showHelperText() {
        if (!StringUtils.isEmpty(helperText)) {
            errorView.setVisibility(VISIBLE);
            // A span hint, when set, replaces the plain helper text, but only while helperText
            // itself is non-empty.
            errorView.setText(spanHint == null ? helperText : spanHint);
            errorView.setTextColor(normalColor);
        }
    }

    public void notifyListener(final View view, final boolean isAdd) {
        // The callback is posted to the view's queue, so it runs after the current work finishes;
        // changeListener must be set by then.
        view.post(new Runnable() {
            @Override public void run() {
                if (isAdd) {
                    changeListener.onFieldFilled(iconIndex);
                } else {
                    changeListener.onFieldCleared(iconIndex);
                }
            }
        });
    }


    public final void refreshState() {
        if (hasError()) {
            applyErrorState();
        } else {
            applyNormalState();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the one built in onSaveInstanceState; any other Parcelable type fails
        // the cast.
        SavedDataInputError savedState = (SavedDataInputError)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        errorText = savedState.getErrorText();
        refreshState();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedDataInputError(superState, errorText);
    }

    public void setError(String message) {
        errorText = message;
        applyErrorState();
    }

    /**
     * Removes the error text and goes back to the normal look.
     */
    public void clearError() {
        errorText = "";
        applyNormalState();
    }

    /**
     * Hides the label above the value, e.g. for a field that shows a fixed text.
     */
    public void hideLabel() {
        if (labelView != null) {
            labelView.setVisibility(GONE);
        }
    }

    public void setHelperText(String message) {
        helperText = message;
        // While an error shows, the new helper text is only stored for the focused and normal
        // states of BorderFrameLayout to show later. An empty helper keeps the line visible with
        // blank text.
        if (StringUtils.isEmpty(errorText)) {
            if (StringUtils.isEmpty(helperText)) {
                errorView.setVisibility(VISIBLE);
                errorView.setText("");
                errorView.setTextColor(normalColor);
            } else {
                showHelperText();
            }
        }
    }

    public void setSpanHint(Spannable spanHint) {
        this.spanHint = spanHint;
        if (!hasError()) {
            // LinkMovementMethod makes clickable spans in the hint respond to taps; during an
            // error the span is only stored for showHelperText.
            errorView.setMovementMethod(LinkMovementMethod.getInstance());
            errorView.setText(spanHint);
        }
    }

    public void setTextLabel(String text) {
        if (labelView != null) {
            labelText = text;
            labelView.setText(text);
        }
    }


    public MaterialFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MaterialFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
