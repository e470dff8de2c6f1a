/*
 * Concrete subclass that binds the views of MyFinesAddCarActivity once its layout is set, through
 * the androidannotations view-change notifier. onCreate makes this instance's notifier the current
 * one, so the registration in registerInjectionTarget lands on it, then puts the previous notifier
 * back and sets the layout. Each setContentView overload calls notifyViewChanged, which leads to
 * onViewChanged. That method looks up the views, attaches click listeners and calls initViews
 * last, so the layout may only be set after registration.
 */
package main.java.org.reactivephone.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.OnViewChangedListener;
import common.AppUsageTracker;
import common.RequestClickListener;
import common.StsTipClickListener;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class MyFinesAddCarActivity_
        extends MyFinesAddCarActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be restored once
        // super.onCreate returns.
        OnViewChangedNotifier injectionHelper = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        registerInjectionTarget(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is put back; this instance's own notifier keeps the registered
        // listener.
        OnViewChangedNotifier.replaceNotifier(injectionHelper);
        setContentView(R.layout.my_fines_add_car_form);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerInjectionTarget(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the first press only (a repeat count of 0) and under 5 recorded launches,
        // onBackPressed is called directly, and the key then still reaches the base handler.
        if (AppUsageTracker.getLaunchCount() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.name));
        requestButton = ((Button) hasViews.internalFindViewById(R.id.request));
        stsInput = ((EditText) hasViews.internalFindViewById(R.id.sts));
        stsTitle = ((TextView) hasViews.internalFindViewById(R.id.stsTitle));
        nameTitle = ((TextView) hasViews.internalFindViewById(R.id.nameTitle));
        {
            View view = hasViews.internalFindViewById(R.id.stsTip);
            // The layout may lack stsTip, so the listener is attached only when the view exists.
            if (view != null) {
                view.setOnClickListener(new StsTipClickListener(this));
            }
        }
        if (requestButton != null) {
            requestButton.setOnClickListener(new RequestClickListener(this));
        }
        // Called last because initViews uses the fields assigned just above.
        initViews();
    }

}
