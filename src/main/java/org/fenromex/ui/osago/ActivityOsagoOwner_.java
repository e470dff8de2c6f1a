/*
 * Adds launch, restore and view wiring to the owner screen. onCreate fills serverError and
 * isInsurer from the intent and errorFix from saved state while this instance's notifier is
 * installed, runs the base onCreate, then sets activity_osago_owner. That layout call fires the
 * notifier, so setupViews runs after every field is loaded. errorFix alone is written to the saved
 * bundle, and the nested Builder puts the two extras loadExtras reads.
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

public final class ActivityOsagoOwner_
    extends ActivityOsagoOwner
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoOwner_.Builder newBuilder(Context context) {
        return new ActivityOsagoOwner_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value replaceNotifier returns is given back to it after super.onCreate, so the pair must stay
        // around that call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede super.onCreate so the base onCreate works with loaded fields rather than
        // defaults.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged and therefore setupViews; anything setupViews reads has to be
        // assigned before this line.
        setContentView(R.layout.activity_osago_owner);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Rereading on a new intent overwrites only fields whose keys it carries; the rest keep
     * earlier values.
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
        // Paired with restoreState by the "errorFix" key; a mismatch would read back false.
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // registerOnViewChangedListener comes after the extras and saved state are loaded.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
            // The extra is named "insurer" but lands in isInsurer; Builder.setInsurer writes the
            // same key.
            if (extras_.containsKey("insurer")) {
                isInsurer = extras_.getBoolean("insurer");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // Null on a first launch, leaving errorFix at its default.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; null when the id is not in the layout.
        return ((T) findViewById(id));
    }

    /**
     * Delegates fully to setupViews; each setContentView overload calls this again.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }

    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoOwner_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoOwner_.class);
        }

        public ActivityOsagoOwner_.Builder setServerError(ServerError serverError) {
            super.extra("serverError", serverError);
            return this;
        }

        public ActivityOsagoOwner_.Builder setInsurer(boolean insurer) {
            super.extra("insurer", insurer);
            return this;
        }

        /**
         * Prefers the fragment, then an Activity context with lastOptions; otherwise plain
         * startActivity, which loses requestCode and any result.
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
