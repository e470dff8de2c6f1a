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
 * Restores errorFix and reads the serverError and insurer extras for ActivityOsagoOwner. Launch it
 * through newBuilder.
 */
public final class ActivityOsagoOwner_
    extends ActivityOsagoOwner
    implements ik3, jk3 {

    public final kk3 onViewChangedNotifier_ = new kk3();

    public static ActivityOsagoOwner_.Builder newBuilder(Context context) {
        return new ActivityOsagoOwner_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value kk3.c returns is given back to it after super.onCreate, so the pair must stay
        // around that call.
        kk3 previousNotifier = kk3.c(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class sees the extras and errorFix.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        kk3.c(previousNotifier);
        setContentView(R.layout.activity_osago_owner);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super so the new layout is in place before the notifier hears of it.
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only keys carried by the new intent replace field values.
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
        // The key must match the one read in restoreState.
        outState.putBoolean("errorFix", errorFix);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // kk3.b comes after the extras and saved state are loaded.
        kk3.b(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
            if (extras_.containsKey("insurer")) {
                // The value goes into isInsurer; the builder writes it through setInsurer.
                isInsurer = extras_.getBoolean("insurer");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // With no saved state, errorFix stays at its default.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
    }

    @Override
    public <T extends View> T d(int id) {
        // Unchecked cast. An id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void e(ik3 hasViews) {
        setupViews();
    }

    public static class Builder
        extends xj3<ActivityOsagoOwner_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoOwner_.class);
        }

        public ActivityOsagoOwner_.Builder setServerError(ServerError serverError) {
            super.b("serverError", serverError);
            return this;
        }

        public ActivityOsagoOwner_.Builder setInsurer(boolean insurer) {
            super.e("insurer", insurer);
            return this;
        }

        @Override
        public bk3 h(int requestCode) {
            // If a fragment is set, it gets the result. A non-Activity context falls back to
            // startActivity, and requestCode is lost.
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
