/*
 * Wraps a text field and a clickable icon in one frame, built from text_input_with_icon and styled
 * from TextInputEditTextWithIcon attributes in init, which every constructor runs. bind supplies
 * the id, the starting text and the callbacks; the id is kept as iconIndex and handed back to the
 * IconClickListener on each icon tap. Validation, errors, hint and character count are passed to
 * the inner TextInputLayoutSis, so this class keeps no error state of its own.
 */
package org.fenromex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.core.StringUtils;

import org.fenromex.R;

public class TextInputEditTextWithIcon extends FrameLayout {
    /**
     * Id given to bind; it is sent back with every icon click so one listener can tell several
     * fields apart.
     */
    public int iconIndex;
    public IconClickListener listener;
    public TextInputLayoutSis inputLayout;
    public EditText editText;
    public ImageView imageView;

    public static IconClickListener getListener(TextInputEditTextWithIcon input) {
        return input.listener;
    }

    public static int getIconIndex(TextInputEditTextWithIcon input) {
        return input.iconIndex;
    }

    public interface IconClickListener {
        void onIconClick(int iconIndex);
    }

    /**
     * Inflates into this frame and reads the attributes by index: 0 marks use inside a fragment, 5
     * and 1 give ids for the layout and the text field, 3 the hint, 2 the helper text and 4 the
     * icon drawable, which defaults to selector_help_circle.
     */
    public void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_input_with_icon, this, true);
        inputLayout = view.findViewById(R.id.tilTextInputForm);
        editText = view.findViewById(R.id.etTextInput);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextInputEditTextWithIcon, 0, 0);
        boolean isFragment = array.getBoolean(0, false);
        // Giving the inner views ids from the attributes, or freshly generated ones, keeps several
        // copies in one hierarchy from sharing the layout's fixed ids, since Android keys saved
        // view state by view id.
        if (isFragment) {
            int layoutId = View.generateViewId();
            int editId = View.generateViewId();
            inputLayout.setId(array.getResourceId(5, layoutId));
            editText.setId(array.getResourceId(1, editId));
        }
        inputLayout.setHint(array.getString(3));
        String helperText = array.getString(2);
        // Helper text is set only when given, so an unset attribute leaves the layout's helper
        // line untouched.
        if (!StringUtils.isEmpty(helperText)) {
            inputLayout.setHelperText(helperText);
        }
        imageView = view.findViewById(R.id.ivTextInputIcon);
        imageView.setImageResource(array.getResourceId(4, R.drawable.selector_help_circle));
        // The listener and index are looked up at click time, so a later bind takes effect without
        // registering again; with no listener the tap does nothing.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getListener(TextInputEditTextWithIcon.this) != null) {
                    getListener(TextInputEditTextWithIcon.this).onIconClick(getIconIndex(TextInputEditTextWithIcon.this));
                }
            }
        });
        array.recycle();
    }

    public TextInputEditTextWithIcon(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Binds the field: id goes back to both listeners and text is the starting value. The icon shows
     * only with showIcon; its clicks reach iconListener.
     */
    public void bind(int id, String text, TextInputLayoutSis.InputCallback callback, IconClickListener iconListener, boolean showIcon) {
        iconIndex = id;
        listener = iconListener;
        inputLayout.bindInput(id, editText, text, callback);
        setIconVisible(showIcon);
    }

    public void setIconVisible(boolean visible) {
        imageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * True when the text is complete and carries no error (see TextInputLayoutSis.isValidAndComplete).
     */
    public boolean isValid() {
        return inputLayout.isValidAndComplete();
    }

    public boolean validate(String message) {
        return inputLayout.validate(message);
    }

    public boolean hasError() {
        return inputLayout.hasErrorMessage();
    }

    /**
     * Shows message as the field's error; an empty message leaves no error.
     */
    public void showError(String message) {
        inputLayout.setError(message);
    }

    /**
     * Clears the error and tells the bound callback, as TextInputLayoutSis.clearError does.
     */
    public void resetError(int id) {
        inputLayout.clearError(id);
    }

    public void setCountWriteSymbols(int count) {
        inputLayout.setCountWriteSymbols(count);
    }

    public void setHint(String hint) {
        inputLayout.setHint(hint);
    }

    public void setInputType(int type) {
        if (editText != null) {
            editText.setInputType(type);
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * The cursor goes to text.length(), the end of the new text, so further typing continues after
     * it.
     */
    public void setTextAndPutCursorAtTheEnd(String text) {
        editText.setText(text);
        editText.setSelection(text.length());
    }

    public TextInputEditTextWithIcon(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextInputEditTextWithIcon(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
