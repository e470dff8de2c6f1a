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
 * Restores errorFix and reads the serverError and insurer extras for ActivityOsagoOwnerAddress.
 * Launch it through newBuilder.
 */
public final class ActivityOsagoOwnerAddress_
    extends ActivityOsagoOwnerAddress
    implements ik3, jk3 {

    public final kk3 onViewChangedNotifier_ = new kk3();

    public static ActivityOsagoOwnerAddress_.Builder newBuilder(Context context) {
        return new ActivityOsagoOwnerAddress_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever kk3.c returns is handed back once super.onCreate finishes. Keep both calls
        // around that one step.
        kk3 previousNotifier = kk3.c(onViewChangedNotifier_);
        // This runs before super.onCreate, so the base class sees the extras and the restored
        // flag.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        kk3.c(previousNotifier);
        setContentView(R.layout.activity_osago_owner_address);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This runs after super so that the layout is attached before the notifier is told.
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Fields change only for keys present in the new intent.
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
        // This pairs with restoreState under the same "errorFix" key.
        outState.putBoolean("errorFix", errorFix);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // Here kk3.b runs after extras and state are loaded, whereas ActivityOsagoOffer_ calls it
        // first.
        kk3.b(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
            if (extras_.containsKey("insurer")) {
                // The value goes into insurerMode; the builder writes it through setInsurer.
                insurerMode = extras_.getBoolean("insurer");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // On first launch there is no saved state, so errorFix keeps its default.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
    }

    @Override
    public <T extends View> T d(int id) {
        // Unchecked cast. It returns null for an id absent from the current layout.
        return ((T) findViewById(id));
    }

    @Override
    public void e(ik3 hasViews) {
        setupViews();
    }

    public static class Builder
        extends xj3<ActivityOsagoOwnerAddress_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoOwnerAddress_.class);
        }

        public ActivityOsagoOwnerAddress_.Builder setServerError(ServerError serverError) {
            super.b("serverError", serverError);
            return this;
        }

        public ActivityOsagoOwnerAddress_.Builder setInsurer(boolean insurer) {
            super.e("insurer", insurer);
            return this;
        }

        @Override
        public bk3 h(int requestCode) {
            // If a fragment is set, the result goes to it. A non-Activity context uses
            // startActivity and ignores requestCode.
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
