/*
 * Binds ActivityStatementFinish to its layout and intent through AndroidAnnotations helpers.
 * onCreate registers this object for view-change notices, reads the fineUID extra and any saved
 * captchaStatus, lets the parent create its helper, and then sets the layout. Setting the content
 * fires onViewChanged, which looks up each view, attaches the reload click handlers and calls
 * initViews. captchaStatus is written to the saved state so the problem text survives recreation,
 * and FinishIntentBuilder starts this screen with the fineUID extra.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityStatementFinish_
        extends ActivityStatementFinish
        implements HasViews, OnViewChangedListener
 {

    /**
     * Notifier owned by this instance; the listener registered during onCreate lands here, and
     * every setContentView overload fires it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the static current notifier for viewInjector so the registration in
        // injectAndRestore goes to it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
        injectAndRestore(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Must follow super.onCreate, because binding runs initViews, which needs the context and
        // StatementHelper created there.
        setContentView(R.layout.activity_statement_finish);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void injectAndRestore(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readFineUid();
        // Runs before super.onCreate, so captchaStatus is set when initViews later decides whether
        // to show the problem line; a saved bundle without the key yields null.
        restoreCaptchaStatus(savedInstanceState);
    }

    /**
     * Each overload notifies after the content is set, so any way of setting content binds the
     * views and runs initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewInjector.notifyViewChanged((HasViews) this);
    }

    public static FinishIntentBuilder intentBuilder(Context context) {
        return new FinishIntentBuilder(context);
    }

    /**
     * Views absent from the layout come back null, and the reload listeners are attached only to
     * views that were found.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        captchaImage = ((ImageView) hasViews.internalFindViewById(R.id.captchaImage));
        captchaProgressView = ((View) hasViews.internalFindViewById(R.id.captcha_loading));
        inputCaptchaLayout = ((View) hasViews.internalFindViewById(R.id.inputCaptchaLayout));
        requestButton = ((View) hasViews.internalFindViewById(R.id.requestButton));
        captchaReloadButton = ((View) hasViews.internalFindViewById(R.id.captchaReloadButton));
        captchaInput = ((EditText) hasViews.internalFindViewById(R.id.captcha));
        mainCaptchaGroup = ((View) hasViews.internalFindViewById(R.id.mainCaptchaGroup));
        problemText = ((TextView) hasViews.internalFindViewById(R.id.tvCaptchaProblem));
        inputLabel = ((TextView) hasViews.internalFindViewById(R.id.tvCaptchaInput));
        statementContent = ((View) hasViews.internalFindViewById(R.id.layoutStatementContent));
        reloadCaptchaIcon = ((View) hasViews.internalFindViewById(R.id.ivReloadCaptcha));
        if (captchaReloadButton != null) {
            captchaReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStatementFinish_.this.onClick(view);
                }
            });
        }
        if (reloadCaptchaIcon != null) {
            reloadCaptchaIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStatementFinish_.this.onClick(view);
                }
            });
        }
        // loadingView and captchaProgressView end up as the same view.
        this.loadingView = this.captchaProgressView;
        // Called last, so every field above is set before initViews reads it.
        initViews();
    }

    /**
     * Leaves fineUid unchanged when there are no extras or no fineUID key.
     */
    private void readFineUid() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("fineUID")) {
                this.fineUid = extras_.getString("fineUID");
            }
        }
    }

    /**
     * A new intent refreshes fineUid but fetches no captcha here; the next loadCaptcha, such as
     * one from a reload tap, uses the new value.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readFineUid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("captchaStatus", this.captchaStatus);
    }

    private void restoreCaptchaStatus(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            this.captchaStatus = savedInstanceState.getString("captchaStatus");
        }
    }

    public static class FinishIntentBuilder
            extends ActivityIntentBuilder<FinishIntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public FinishIntentBuilder(Context context) {
            super(context, ActivityStatementFinish_.class);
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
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

        public FinishIntentBuilder setFineUid(String fineUid) {
            // Writes the same "fineUID" key that readFineUid looks for.
            return super.extra("fineUID", fineUid);
        }

    }

}
