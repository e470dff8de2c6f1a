package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import main.java.org.fenromex.utils.osago.calculation.Purpose;

import o.b7;
import o.bk3;
import o.ik3;
import o.jk3;
import o.kk3;
import o.xj3;

import org.fenromex.R;

/**
 * Reads curPurpose from the intent for ActivityOsagoPurposes and binds its loading and error
 * views. It saves no instance state of its own.
 */
public final class ActivityOsagoPurposes_
    extends ActivityOsagoPurposes
    implements ik3, jk3 {

    public final kk3 onViewChangedNotifier_ = new kk3();

    public static ActivityOsagoPurposes_.Builder newBuilder(Context context) {
        return new ActivityOsagoPurposes_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned by kk3.c is handed back after super.onCreate, so the swap covers only
        // the injection and the base onCreate.
        kk3 previousNotifier = kk3.c(onViewChangedNotifier_);
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        kk3.c(previousNotifier);
        // The layout is set after the injection; e needs its views.
        setContentView(R.layout.activity_osago_rv);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Called after super so the new views exist before the notifier is told.
        onViewChangedNotifier_.a(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // selectedPurpose is replaced only if the new intent has "curPurpose".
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

    public final void injectAll(Bundle savedInstanceState) {
        // There is no saved-state step here: selectedPurpose comes only from the intent, even
        // after recreation.
        kk3.b(this);
        loadExtras();
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("curPurpose")) {
                // Left unchanged when the intent lacks the key.
                selectedPurpose = ((Purpose) extras_.getParcelable("curPurpose"));
            }
        }
    }

    @Override
    public <T extends View> T d(int id) {
        // Unchecked cast. An id absent from the layout yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void e(ik3 hasViews) {
        titleView = ((TextView) hasViews.d(R.id.tvErrorTitle));
        descView = ((TextView) hasViews.d(R.id.tvErrorDesc));
        loadingLayout = hasViews.d(R.id.loadingOfferLayout);
        errorLayout = hasViews.d(R.id.error);
        problemImage = ((ImageView) hasViews.d(R.id.ivProblem));
        TextView progressTitleView = ((TextView) hasViews.d(R.id.tvLoadingTitle));
        reloadButton = ((Button) hasViews.d(R.id.btnReload));
        // Runs after every view field is assigned, so initViews can use them.
        initViews();
    }

    public static class Builder
        extends xj3<ActivityOsagoPurposes_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoPurposes_.class);
        }

        public ActivityOsagoPurposes_.Builder setCurPurpose(Purpose curPurpose) {
            // The key must equal the one loadExtras reads.
            super.b("curPurpose", curPurpose);
            return this;
        }

        @Override
        public bk3 h(int requestCode) {
            // If a fragment is set, it receives the result. A non-Activity context uses
            // startActivity, and requestCode is dropped.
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
