/*
 * Lets ActivityInsureCall be started with a request id and keeps its two field errors across
 * recreation. Before the parent onCreate runs, restoreState registers the view listener, reads
 * "requestId" from the intent and restores the error strings; the layout is set last. The nested
 * builder adds withRequestId so callers can put that extra on the intent.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

/**
 * Subclass that binds the views, reads the intent extras and restores saved errors for
 * ActivityInsureCall. Setting the layout in onCreate triggers onViewChanged, which then calls
 * setupViews.
 */
public final class ActivityInsureCall_
    extends ActivityInsureCall
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary notifier makes registerOnViewChangedListener in restoreState attach this
        // activity to onViewChangedNotifier_. The earlier notifier is put back right after the
        // parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the extras and errors are in place, so setupViews can show the
        // restored errors.
        setContentView(R.layout.activity_insure_call);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // An unchecked cast to whatever type the caller assigns.
        return ((T) findViewById(id));
    }

    private void restoreState(Bundle state) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // requestId stays null when the intent has no such extra.
        readExtras();
        restoreErrorState(state);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    public static ActivityInsureCallIntentBuilder intentBuilder(Context context) {
        return new ActivityInsureCallIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The phone field's errors are shown on the layout with id tilMail, so these two ids must
        // stay paired.
        phoneInput = ((EditText) hasViews.internalFindViewById(R.id.etPhone));
        mailLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilMail));
        buttonsLayout = hasViews.internalFindViewById(R.id.layoutWithButtons);
        callButton = hasViews.internalFindViewById(R.id.btnCall);
        progressLayout = hasViews.internalFindViewById(R.id.progressLayout);
        messageSentLayout = hasViews.internalFindViewById(R.id.layoutMessageSend);
        nameLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilName));
        nameInput = ((EditText) hasViews.internalFindViewById(R.id.etName));
        // setupViews runs only after all eight fields are bound.
        setupViews();
    }

    private void readExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("requestId")) {
                requestId = extras_.getString("requestId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent replaces requestId only when its extras contain that key; otherwise the
        // earlier value stays.
        super.setIntent(newIntent);
        readExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones restoreErrorState reads.
        outState.putString("errorPhoneText", phoneError);
        outState.putString("errorNameText", nameError);
    }

    private void restoreErrorState(Bundle state) {
        if (state != null) {
            // A bundle without these keys sets both errors to null.
            phoneError = state.getString("errorPhoneText");
            nameError = state.getString("errorNameText");
        }
    }

    /**
     * Builds an intent aimed at ActivityInsureCall_. startForResult chooses how to start it in the
     * same order: support fragment, framework fragment, Activity context, then a plain start with
     * no result.
     */
    public static class ActivityInsureCallIntentBuilder
        extends ActivityIntentBuilder<ActivityInsureCallIntentBuilder>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ActivityInsureCallIntentBuilder(Context context) {
            super(context, ActivityInsureCall_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Puts the id under "requestId", the key readExtras looks for.
         */
        public ActivityInsureCallIntentBuilder withRequestId(String requestId) {
            return super.extra("requestId", requestId);
        }

    }

}
