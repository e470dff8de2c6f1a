/*
 * Holds the form and the field in error and, when run as the message's OK action, moves focus and
 * the keyboard to that field.
 */
package common;

import android.widget.EditText;

import app.core.KeyboardUtils;
import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * OK on the older add-car form's error message: the field in error (if any) gets the focus and the
 * keyboard.
 */
public class ErrorDialogCallback implements Runnable {

    private final MyFinesAddCarActivity activity;
    private final EditText fieldInput;

    public ErrorDialogCallback(MyFinesAddCarActivity activity, EditText fieldInput) {
        this.activity = activity;
        this.fieldInput = fieldInput;
    }

    @Override
    public void run() {
        // A null field means the error names no field; a finishing form is left alone.
        if (fieldInput != null && !activity.isFinishing()) {
            fieldInput.requestFocus();
            KeyboardUtils.showKeyboard(activity, fieldInput);
        }
    }
}
