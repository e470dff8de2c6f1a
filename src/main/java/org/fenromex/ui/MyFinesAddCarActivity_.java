package main.java.org.reactivephone.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.ActivityDelegate;
import common.ActivityListener;
import common.AppUsageTracker;
import common.RequestClickListener;
import common.StsTipClickListener;
import common.ViewHost;

import org.fenromex.R;

/**
 * Every setContentView variant notifies the delegate after the layout is set, so the views exist
 * when it runs.
 */
public final class MyFinesAddCarActivity_
        extends MyFinesAddCarActivity
        implements ViewHost, ActivityListener {

    private final ActivityDelegate injectionHelper = new ActivityDelegate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's delegate is made current only while super.onCreate runs, and the
        // previous one is restored afterwards. Anything registered in the base onCreate therefore
        // goes to this delegate.
        ActivityDelegate injectionHelper = ActivityDelegate.swapCurrent(this.injectionHelper);
        registerInjectionTarget(savedInstanceState);
        super.onCreate(savedInstanceState);
        ActivityDelegate.swapCurrent(injectionHelper);
        // The layout is set after the base onCreate, which only calls super.
        setContentView(R.layout.my_fines_add_car_form);
    }

    private void registerInjectionTarget(final Bundle savedInstanceState) {
        ActivityDelegate.setListener(this);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewHost(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewHost(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewHost(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only while the launch count is below 5, and only to the first, non-repeated back
        // press. The event still goes on to super afterwards.
        if (AppUsageTracker.getLaunchCount() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void injectViews(ViewHost hasViews) {
        nameInput = ((EditText) hasViews.findViewById(R.id.name));
        requestButton = ((Button) hasViews.findViewById(R.id.request));
        stsInput = ((EditText) hasViews.findViewById(R.id.sts));
        stsTitle = ((TextView) hasViews.findViewById(R.id.stsTitle));
        nameTitle = ((TextView) hasViews.findViewById(R.id.nameTitle));
        {
            View view = hasViews.findViewById(R.id.stsTip);
            if (view != null) {
                view.setOnClickListener(new StsTipClickListener(this));
            }
        }
        if (requestButton != null) {
            requestButton.setOnClickListener(new RequestClickListener(this));
        }
        // Runs last, after every field and listener above has been assigned.
        initViews();
    }

}
