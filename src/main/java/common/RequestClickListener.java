/*
 * A click listener that passes every tap unchanged to the activity's own onClick, holding a
 * reference to that activity for as long as the listener lives.
 */
package common;

import android.view.View;

import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * The older add-car form's request button: passes the tap to the form's onClick.
 */
public class RequestClickListener implements View.OnClickListener {

    private final MyFinesAddCarActivity activity;

    public RequestClickListener(MyFinesAddCarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(view);
    }
}
