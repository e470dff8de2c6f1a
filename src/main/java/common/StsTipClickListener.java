package common;

import android.view.View;

import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * The older add-car form's "where is the STS number" link: passes the tap to the form's onClick.
 */
public class StsTipClickListener implements View.OnClickListener {

    private final MyFinesAddCarActivity activity;

    public StsTipClickListener(MyFinesAddCarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(view);
    }
}
