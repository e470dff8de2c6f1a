package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import main.java.org.fenromex.data.ServerError;

import o.b7;
import o.bk3;
import o.ik3;
import o.jk3;
import o.kk3;
import o.xj3;

import org.fenromex.R;

/**
 * Reads serverError from the intent and keeps serverMistake and errorFix across recreation for
 * ActivityOsagoProlongation.
 */
public final class ActivityOsagoProlongation_
    extends ActivityOsagoProlongation
    implements ik3, jk3 {

    public final kk3 onViewChangedNotifier_ = new kk3();

    public static ActivityOsagoProlongation_.Builder newBuilder(Context context) {
        return new ActivityOsagoProlongation_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever kk3.c returns is passed back after super.onCreate. Keep both calls around that
        // single step.
        kk3 previousNotifier = kk3.c(onViewChangedNotifier_);
        // Before super.onCreate, so the base class sees serverError and the restored fields.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        kk3.c(previousNotifier);
        setContentView(R.layout.activity_osago_prolongation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After super so the layout exists before the notifier hears of it.
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // serverError is replaced only if the new intent carries it.
        loadExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        // serverMistake is saved separately from serverError, which is re-read from the intent on
        // every create.
        outState.putParcelable("serverMistake", serverMistake);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        kk3.b(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The builder has no setter for this key, so serverError is set only when the intent
            // already carries it.
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // On first launch, errorFix and serverMistake keep their defaults.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
        serverMistake = ((ServerError) inState.getParcelable("serverMistake"));
    }

    @Override
    public <T extends View> T d(int id) {
        // Unchecked cast. It returns null for an id missing from the layout.
        return ((T) findViewById(id));
    }

    @Override
    public void e(ik3 hasViews) {
        setupViews();
    }

    public static class Builder
        extends xj3<ActivityOsagoProlongation_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoProlongation_.class);
        }

        @Override
        public bk3 h(int requestCode) {
            // If a fragment is set, the result goes to it. A non-Activity context uses
            // startActivity, which ignores requestCode.
            if (fragment!= null) {
                fragment.startActivityForResult(b, requestCode);
            } else {
                if (a instanceof Activity) {
                    b7.u(((Activity) a), b, requestCode, c);
                } else {
                    a.startActivity(b);
                }
            }
            return new bk3(a);
        }

    }

}
