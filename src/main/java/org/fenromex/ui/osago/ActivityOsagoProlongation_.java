/*
 * Adds launch, restore and view wiring to the prolongation screen. onCreate reads serverError from
 * the intent and errorFix plus serverMistake from any saved bundle, runs the base onCreate, then
 * sets activity_osago_prolongation, whose notifier callback runs setupViews. serverError comes
 * only from the intent, while serverMistake survives recreation through the saved bundle.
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

public final class ActivityOsagoProlongation_
    extends ActivityOsagoProlongation
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoProlongation_.Builder newBuilder(Context context) {
        return new ActivityOsagoProlongation_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever replaceNotifier returns is passed back after super.onCreate. Keep both calls around that
        // single step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the base onCreate already sees serverError and restored
        // state.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires the notifier, so setupViews runs after all fields are loaded.
        setContentView(R.layout.activity_osago_prolongation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A new intent updates serverError only if it carries that key.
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
        outState.putBoolean("errorFix", errorFix);
        // serverMistake is stored as a Parcelable and cast back to ServerError in restoreState
        // under the same key.
        outState.putParcelable("serverMistake", serverMistake);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // Registration stays inside the notifier swap in onCreate, after the fields are loaded.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only this extra is read, and no Builder setter writes it.
            if (extras_.containsKey("serverError")) {
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
        }
    }

    public final void restoreState(Bundle inState) {
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
        // With a non-null bundle but no serverMistake key, the field becomes null.
        serverMistake = ((ServerError) inState.getParcelable("serverMistake"));
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null for an id absent from the layout.
        return ((T) findViewById(id));
    }

    /**
     * All view setup is in setupViews, repeated on each setContentView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }

    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoProlongation_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoProlongation_.class);
        }

        /**
         * Fragment first, then an Activity context with lastOptions; a plain context falls back to
         * startActivity and gets no result.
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
