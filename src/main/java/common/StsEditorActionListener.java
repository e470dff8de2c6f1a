/*
 * Turns the keyboard's Done, Go and Send actions on the STS field into a tap on the add-car form's
 * request button, so the form is sent without leaving the keyboard.
 */
package common;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * The keyboard's action key on the STS field of the older add-car form: it sends the form, as a
 * tap on its request button does.
 */
public class StsEditorActionListener implements TextView.OnEditorActionListener {

    private final MyFinesAddCarActivity activity;

    public StsEditorActionListener(MyFinesAddCarActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other action, such as Next, returns false and is left to the field's default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND) {
            activity.onClick(activity.requestButton);
            return true;
        }
        return false;
    }
}
