/*
 * Adds launch, restore and view wiring to the phone screen. onCreate loads serverError and
 * confirmPhone from the intent and errorFix, originalPhone and savedCode from any saved bundle,
 * runs the base onCreate, then sets osago_phone, which fires the notifier and runs setupViews with
 * those fields in place. onSaveInstanceState and restoreState share three keys, and the nested
 * Builder sets only the companyName extra.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.fenromex.data.ServerError;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoPhone_
    extends ActivityOsagoPhone
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoPhone_.Builder newBuilder(Context context) {
        return new ActivityOsagoPhone_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // What replaceNotifier returns is restored right after super.onCreate, so the swap spans only the
        // injection and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Loads extras and saved state before super.onCreate so the base onCreate starts from
        // them.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so setupViews runs only after every field above
        // is filled.
        setContentView(R.layout.osago_phone);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Replacing the intent reruns loadExtras; keys missing from the new intent leave their fields
     * unchanged.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys differ from field names: "initPhone" holds originalPhone and "code" holds
        // savedCode; restoreState must use the same strings.
        outState.putBoolean("errorFix", errorFix);
        outState.putString("initPhone", originalPhone);
        outState.putString("code", savedCode);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // registerOnViewChangedListener runs after extras and state are in place.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
            // The "companyName" extra is stored in confirmPhone, matching Builder.setCompanyName.
            if (extras_.containsKey("companyName")) {
                confirmPhone = extras_.getString("companyName");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // Null on a first launch; otherwise a missing string key yields null and a missing
        // errorFix yields false.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
        originalPhone = inState.getString("initPhone");
        savedCode = inState.getString("code");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null if the id is not in the layout.
        return ((T) findViewById(id));
    }

    /**
     * Binds nothing itself; setupViews runs again each time any setContentView overload is called.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }

    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoPhone_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoPhone_.class);
        }

        public ActivityOsagoPhone_.Builder setCompanyName(String companyName) {
            super.extra("companyName", companyName);
            return this;
        }

        /**
         * A fragment is used when set; else an Activity context starts for result with
         * lastOptions; else plain startActivity, ignoring requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
