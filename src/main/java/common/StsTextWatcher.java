/*
 * Rechecks the add-car form after every edit of the STS field, stores the result in the form's
 * flags and restyles the request button only when the form's state has changed.
 */
package common;

import android.text.Editable;
import android.text.TextWatcher;

import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * Watches the STS field of the older add-car form: it keeps the form's "fields empty" and
 * "was invalid" flags current and restyles the request button when the form becomes ready or
 * stops being ready. carCount is the number of saved cars, read once when the form was set up.
 */
public class StsTextWatcher implements TextWatcher {

    private final MyFinesAddCarActivity activity;
    private final int carCount;

    public StsTextWatcher(MyFinesAddCarActivity activity, int carCount) {
        this.activity = activity;
        this.carCount = carCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        MyFinesAddCarActivity.setFieldsEmpty(activity, activity.areFieldsEmpty());
        boolean ready = MyFinesAddCarActivity.checkRequestReady(activity);
        // The button is restyled only when readiness changes.
        if (ready == MyFinesAddCarActivity.getWasInvalid(activity)) {
            MyFinesAddCarActivity.setWasInvalid(activity, !ready);
            MyFinesAddCarActivity.updateButtonStyle(activity);
        }
    }
}
